/*
 * Exercises PracticeActivity for one lesson. The first test loads the first level-1 lesson and
 * checks that each of its 10 questions is tagged with one of that lesson's grammars. It answers 7
 * of the 10 correctly, checks the result texts, then presses again and waits for a fresh question
 * list with reset progress. The second test passes a lesson that has no questions and expects the
 * result screen to appear with zero counts.
 */
package com.cylerix.jgrammar

import android.app.Activity
import android.content.Intent
import android.view.View
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.cylerix.jgrammar.TestSupport.answerAll
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.TestSupport.installDatabase
import com.cylerix.jgrammar.TestSupport.tapBeforeFirstQuestion
import com.cylerix.jgrammar.TestSupport.textOf
import com.cylerix.jgrammar.TestSupport.waitFor
import com.cylerix.jgrammar.activity.PracticeActivity
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.LessonEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonPracticeTest {
    /**
     * The lesson travels as an intent extra; setup() takes the activity through create, start and
     * resume.
     */
    private fun start(lesson: LessonEntry) =
            Robolectric.buildActivity(PracticeActivity::class.java, Intent(app, PracticeActivity::class.java).putExtra("lesson", lesson)).setup()
    /**
     * Reads the percent, correct and incorrect labels in that order, matching the lists asserted
     * below.
     */
    private fun result(a: Activity) = listOf(R.id.tvResultPercent, R.id.tvCorrect, R.id.tvIncorrect).map { textOf(a, it) }

    @Test
    fun practiceColoursAnswersCountsResultAndAgainReloads() {
        installDatabase()
        val lesson = DefaultDatabase(app).getLessons(1)[0]
        val grammarIds = DefaultDatabase(app).getGrammarsByLesson(lesson.id).map { it.id }
        val c = start(lesson)
        val a = c.get()
        tapBeforeFirstQuestion(a)
        val qs = a.questions
        assertEquals(10, qs.size)
        // Each question must carry at least one tag whose id belongs to the lesson's grammars.
        assertTrue(qs.all { q -> q.tags.any { it.id in grammarIds } })
        assertEquals(lesson.mean, textOf(a, R.id.tvTitle))

        // Indices 0 to 6 are answered correctly, so 7 of 10 gives 70%.
        answerAll(a, qs) { it < 7 }
        assertEquals(listOf("70%", "Correct: 7", "Incorrect: 3"), result(a))

        a.findViewById<View>(R.id.btnAgain).performClick()
        // Again must replace the list object itself, not reuse it, and must show question "1/10"
        // with the test layout visible.
        waitFor { a.questions !== qs && textOf(a, R.id.tvPercent) == "1/10" && a.findViewById<View>(R.id.lnTest).visibility == View.VISIBLE }
        assertEquals(0f, a.findViewById<RoundCornerProgressBar>(R.id.progress).progress)
        assertEquals(View.GONE, a.findViewById<View>(R.id.lnResult).visibility)
        c.pause().stop().destroy()
    }

    @Test
    fun lessonWithoutQuestionsEndsAtAZeroResult() {
        installDatabase()
        // No questions exist for lesson id 999, so the screen goes straight to the result, where 0
        // of 0 is shown as 0% rather than failing.
        val c = start(LessonEntry(999, 5, "-", "-"))
        val a = c.get()
        waitFor { a.findViewById<View>(R.id.lnResult).visibility == View.VISIBLE }
        assertEquals(listOf("0%", "Correct: 0", "Incorrect: 0"), result(a))
        c.pause().stop().destroy()
    }
}
