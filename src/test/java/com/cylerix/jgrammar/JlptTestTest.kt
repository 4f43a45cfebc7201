/*
 * Drives the practice-test screen and its result list under Robolectric, using a 1000dp-tall
 * screen qualifier. The first test seeds question marks and an old percent in the database. It
 * then starts TestActivity for level 5, test 2, and answers the first 15 of 20 questions
 * correctly. It checks the result texts, the stored percent, one result row's expand and favourite
 * toggle, and the ring on the test list. The second test binds a single hand-built, wrongly
 * answered question into TestResultAdapter and checks the option colours and the hidden sections.
 */
package com.cylerix.jgrammar

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.jgrammar.TestSupport.answerAll
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.TestSupport.installDatabase
import com.cylerix.jgrammar.TestSupport.tapBeforeFirstQuestion
import com.cylerix.jgrammar.TestSupport.textOf
import com.cylerix.jgrammar.TestSupport.waitFor
import com.cylerix.jgrammar.activity.TestActivity
import com.cylerix.jgrammar.adapter.PracticeTestAdapter
import com.cylerix.jgrammar.adapter.TestResultAdapter
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.PracticeTestEntry
import com.cylerix.jgrammar.entry.QuestionEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class JlptTestTest {
    /**
     * Compares icons by the resource id the shadow recorded for the view's drawable, not by
     * pixels.
     */
    private fun icon(v: ImageView) = shadowOf(v.drawable).createdFromResId
    private fun color(id: Int) = ContextCompat.getColor(app, id)

    @Test
    fun testOfTwentyQuestionsListsResultsAndStoresItsPercent() {
        installDatabase()
        val db = DefaultDatabase(app)
        // Gives every question of level 5, test 2 the (1, 1) mark. The later wait for ic_favorite
        // shows this is the mark the row's favourite icon reflects, so the toggle below starts
        // from "on".
        db.getQuestions(5, 2).forEach { app.database.mark(it.id, 1, 1, true) }
        // An older percent of 40 is stored first, so the wait for 75 proves the finished test
        // overwrites it rather than writing a fresh row.
        app.database.updatePercent(5, 2, 40)
        // The level and index extras choose which test is loaded; index 2 is the second test of
        // the level.
        val c = Robolectric.buildActivity(TestActivity::class.java, Intent(app, TestActivity::class.java).putExtra("level", 5).putExtra("index", 2)).setup()
        val a = c.get()
        tapBeforeFirstQuestion(a)
        val qs = a.questions
        assertEquals(20, qs.size)
        // No question of test 2 may also appear in test 1, so the level's questions are split
        // between tests and do not overlap.
        assertTrue(qs.none { q -> db.getQuestions(5, 1).any { it.id == q.id } })
        assertEquals("Practice test 2", textOf(a, R.id.tvTitle))

        // The predicate receives the question index, so indices 0 to 14 are answered correctly: 15
        // of 20 gives 15 / 20 = 75%.
        answerAll(a, qs) { it < 15 }
        assertEquals(listOf("75%", "Correct: 15", "Incorrect: 5"), listOf(R.id.tvResultPercent, R.id.tvCorrect, R.id.tvIncorrect).map { textOf(a, it) })
        // The percent is written off the main thread, hence the wait instead of a direct assert.
        waitFor { app.database.getPercent(5, 2) == 75 }

        val rcv = a.findViewById<RecyclerView>(R.id.rcvResult)
        // Waits until row 0 exists and shows the seeded favourite state, since the icon may be set
        // after the row is first laid out.
        waitFor { (rcv.findViewHolderForAdapterPosition(0) as? TestResultAdapter.ViewHolder)?.let { icon(it.ivFavorite) == R.drawable.ic_favorite } == true }
        assertEquals(20, rcv.adapter!!.itemCount)
        val row = rcv.findViewHolderForAdapterPosition(0) as TestResultAdapter.ViewHolder
        val q = qs[0]
        // Row titles number the questions from 1, not from 0.
        assertEquals("1. ${q.grammar}", row.tvTitle.text.toString())
        assertEquals(R.drawable.ic_correct, icon(row.ivResult))
        assertEquals(listOf(q.grammar), (0 until row.tagContainer.childCount).map { (row.tagContainer.getChildAt(it) as TextView).text.toString() })
        row.itemView.performClick()
        assertTrue(row.expandableLayout.isExpanded)
        assertEquals(q.explain, row.tvExplain.text.toString())
        row.ivFavorite.performClick()
        // The first click on an already marked row clears the mark and the second click restores
        // it; each change lands asynchronously.
        waitFor { !app.database.isMarked(q.id, 1, 1) }
        row.ivFavorite.performClick()
        waitFor { app.database.isMarked(q.id, 1, 1) }
        assertEquals(R.drawable.ic_favorite, icon(row.ivFavorite))

        // the test list shows the latest stored percent on the test's ring
        val tests = PracticeTestAdapter(a, PracticeTestEntry.getTests(5, db.countPracticeTest(5)))
        // Binds position 1, the second test, into a holder created with a bare FrameLayout parent.
        // The ring then loads the stored 75 asynchronously.
        val ring = tests.createViewHolder(FrameLayout(a), 0).also { tests.bindViewHolder(it, 1) }
        waitFor { ring.progress.progress == 75 }
        c.pause().stop().destroy()
    }

    @Test
    fun resultRowColoursChoiceAndAnswerAndHidesEmptyExplanationAndTags() {
        installDatabase()
        // Built so the correct answer is "right" and the user's choice is "wrong". The empty
        // explanation string and the empty tag list are what the two GONE checks below rely on.
        val q = QuestionEntry(1, 5, 1, "q", "right", "right", "wrong", "x", "y", "", "g", false, emptyList())
        q.userAnswer = "wrong"
        q.result = QuestionEntry.RESULT_INCORRECT
        // Rows are inflated through an AppTheme-wrapped context rather than the bare application.
        val themed = ContextThemeWrapper(app, R.style.AppTheme)
        val adapter = TestResultAdapter(themed, listOf(q))
        val row = adapter.createViewHolder(FrameLayout(themed), 0).also { adapter.bindViewHolder(it, 0) }
        assertEquals(listOf(View.GONE, View.GONE), listOf(row.lnExplanationContainer.visibility, row.lnTag.visibility))
        assertEquals(R.drawable.ic_incorrect, icon(row.ivResult))
        // Keys each option's text colour by the option text after its first three characters,
        // which drops the prefix the row writes before each option.
        val colours = listOf(row.tvResultA, row.tvResultB, row.tvResultC, row.tvResultD).associate { it.text.substring(3) to it.currentTextColor }
        assertEquals(listOf(color(R.color.colorSuccess), color(R.color.colorFail)), listOf(colours["right"], colours["wrong"]))
        // An option that is neither the answer nor the user's choice keeps a colour other than
        // success or fail.
        assertTrue(colours["x"] != color(R.color.colorSuccess) && colours["x"] != color(R.color.colorFail))
    }
}
