/*
 * Pairs a tag id with its display title.
 */
package com.cylerix.jgrammar.entry

class TagEntry (
    val id: Int,
    val title: String
)
