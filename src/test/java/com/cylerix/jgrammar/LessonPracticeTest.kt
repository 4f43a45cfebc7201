package com.cylerix.jgrammar

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.View
import android.widget.TextView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.TestSupport.installDatabase
import com.cylerix.jgrammar.TestSupport.waitFor
import com.cylerix.jgrammar.activity.PracticeActivity
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.LessonEntry
import com.cylerix.jgrammar.entry.QuestionEntry
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonPracticeTest {
    private fun start(lesson: LessonEntry) =
            Robolectric.buildActivity(PracticeActivity::class.java, Intent(app, PracticeActivity::class.java).putExtra("lesson", lesson)).setup()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun result(a: Activity) = listOf(R.id.tvResultPercent, R.id.tvCorrect, R.id.tvIncorrect).map { text(a, it) }

    /** Taps every question's right card when right(i), else a wrong one; a second tap must not count. */
    private fun answerAll(a: Activity, qs: List<QuestionEntry>, right: (Int) -> Boolean) {
        val cards = listOf(R.id.cdvA, R.id.cdvB, R.id.cdvC, R.id.cdvD).map { a.findViewById<CardView>(it) }
        qs.forEachIndexed { i, q ->
            waitFor { text(a, R.id.tvPercent) == "${i + 1}/${qs.size}" && text(a, R.id.tvQuestion) == q.question }
            val card = cards.first { ((it.getChildAt(0) as TextView).text == q.answer) == right(i) }
            repeat(2) { card.performClick() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
            assertEquals(ContextCompat.getColor(app, if (right(i)) R.color.colorSuccess else R.color.colorFail), card.cardBackgroundColor.defaultColor)
            assertEquals("${i + 1}/${qs.size}", text(a, R.id.tvPercent))
        }
        waitFor { a.findViewById<View>(R.id.lnResult).visibility == View.VISIBLE }
    }

    @Test
    fun practiceColoursAnswersCountsResultAndAgainReloads() {
        installDatabase()
        val lesson = DefaultDatabase(app).getLessons(1)[0]
        val grammarIds = DefaultDatabase(app).getGrammarsByLesson(lesson.id).map { it.id }
        val c = start(lesson)
        val a = c.get()
        waitFor { text(a, R.id.tvPercent).isNotEmpty() }
        val qs = a.questions
        assertEquals(10, qs.size)
        assertTrue(qs.all { q -> q.tags.any { it.id in grammarIds } })
        assertEquals(lesson.mean, text(a, R.id.tvTitle))

        answerAll(a, qs) { it < 7 }
        assertEquals(listOf("70%", "Correct: 7", "Incorrect: 3"), result(a))

        a.findViewById<View>(R.id.btnAgain).performClick()
        waitFor { a.questions !== qs && text(a, R.id.tvPercent) == "1/10" && a.findViewById<View>(R.id.lnTest).visibility == View.VISIBLE }
        assertEquals(0f, a.findViewById<RoundCornerProgressBar>(R.id.progress).progress)
        assertEquals(View.GONE, a.findViewById<View>(R.id.lnResult).visibility)
        c.pause().stop().destroy()
    }

    @Test
    fun lessonWithoutQuestionsEndsAtAZeroResult() {
        installDatabase()
        val c = start(LessonEntry(999, 5, "-", "-"))
        val a = c.get()
        waitFor { a.findViewById<View>(R.id.lnResult).visibility == View.VISIBLE }
        assertEquals(listOf("0%", "Correct: 0", "Incorrect: 0"), result(a))
        c.pause().stop().destroy()
    }
}
