/*
 * Unit tests for entry logic and the grammar filter. QuestionEntry reorders its four options by
 * rotation, PracticeTestEntry groups questions into tests of twenty, and
 * GrammarPointAdapter.filter narrows the caller's own list in place and reports emptiness through
 * ListHandler.
 */
package com.cylerix.jgrammar

import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.adapter.GrammarPointAdapter
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.entry.PracticeTestEntry
import com.cylerix.jgrammar.entry.QuestionEntry
import com.cylerix.jgrammar.listener.ListHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EntryTest {
    @Test
    fun optionsRotateKeepingCyclicOrder() {
        val options = listOf("a", "b", "c", "d")
        // These are the four rotations of a, b, c, d. Across 200 constructions the options must
        // show exactly these orders: only rotations, and every starting option reached.
        val rotations = (0..3).map { options.drop(it) + options.take(it) }
        val seen = (1..200).map {
            val q = QuestionEntry(1, 5, 1, "q", "a", "a", "b", "c", "d", "", "", false, listOf())
            listOf(q.a, q.b, q.c, q.d)
        }.toSet()
        assertEquals(rotations.toSet(), seen)
    }

    @Test
    fun oneTestPerTwentyQuestions() {
        // 45 questions make two full tests and the five extra make none; 19 make no test at all.
        assertEquals(listOf(1, 2), PracticeTestEntry.getTests(5, 45).map { it.index })
        assertTrue(PracticeTestEntry.getTests(5, 45).all { it.level == 5 })
        assertTrue(PracticeTestEntry.getTests(5, 19).isEmpty())
    }

    @Test
    fun filterMatchesEveryFieldAndReportsEmpty() {
        val first = GrammarEntry(1, 5, "Title One", "やいなや", "Ya Ina Ya", "As Soon As", "", "", false, false)
        val second = GrammarEntry(2, 5, "Second", "たい", "tai", "Want To", "", "", false, false)
        val grammars = arrayListOf(first, second)
        val empty = ArrayList<Boolean>()
        val adapter = GrammarPointAdapter(app, grammars, object : ListHandler {
            override fun onEmpty(isEmpty: Boolean) { empty.add(isEmpty) }
        })
        // Matching ignores case and searches title, kana, romaji and meaning. "ina" hits the
        // romaji, "たい" the kana, "TITLE" the title and "want" the meaning.
        mapOf("ina" to first, "たい" to second, "TITLE" to first, "want" to second).forEach { (query, match) ->
            adapter.filter(query)
            assertEquals(query, listOf(match), grammars)
        }
        // A blank query brings back both entries, so the adapter keeps the full list apart from
        // the one it edits.
        adapter.filter("  ")
        assertEquals(listOf(first, second), grammars)
        adapter.filter("zzz")
        assertTrue(grammars.isEmpty())
        adapter.filter("soon")
        assertEquals(listOf(first), grammars)
        // These are the last two reports: true after "zzz" matched nothing, and false after "soon"
        // matched again.
        assertEquals(listOf(true, false), empty.takeLast(2))
    }
}
