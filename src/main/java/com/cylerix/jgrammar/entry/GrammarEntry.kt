/*
 * Describes one grammar point with mutable favorite and done flags; Serializable, so it can go
 * through Java serialization.
 */
package com.cylerix.jgrammar.entry

import java.io.Serializable

class GrammarEntry(
    val id: Int,
    val n: Int,
    val title: String,
    val kana: String,
    val romanji: String,
    val mean: String,
    val formation: String,
    val explaination: String,
    var isFavorite: Boolean,
    var isDone: Boolean
) : Serializable
