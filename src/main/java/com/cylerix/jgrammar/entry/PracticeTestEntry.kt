/*
 * Describes one numbered practice test for a level, with a mutable percent.
 */
package com.cylerix.jgrammar.entry

import com.cylerix.jgrammar.config.AppConfigs

class PracticeTestEntry (
        val level: Int,
        val index: Int
) {
    var percent = 0

    companion object {
        fun getTests(level: Int, count: Int): List<PracticeTestEntry> {
            val data = mutableListOf<PracticeTestEntry>()
            // Integer division drops leftovers: if QUESTION_COUNT is 10, count 25 gives tests 1
            // and 2, and any count below QUESTION_COUNT gives an empty list.
            for (i in 1..(count / AppConfigs.QUESTION_COUNT)) {
                data.add(PracticeTestEntry(level, i))
            }
            return data
        }
    }
}
