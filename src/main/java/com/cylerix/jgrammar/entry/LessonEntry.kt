/*
 * A lesson with id, n, title and meaning, plus a mutable percent defaulting to 0.
 */
package com.cylerix.jgrammar.entry

import java.io.Serializable

class LessonEntry (
    val id: Int,
    val n: Int,
    val title: String,
    val mean: String,
    var percent: Int = 0
) : Serializable {
}
