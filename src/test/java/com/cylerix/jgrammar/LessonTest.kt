/*
 * Checks the grammar flashcards of a lesson in LessonDetailActivity. One grammar is pre-marked,
 * and the test waits for its card to bind. It then flips the card and marks it done while clearing
 * the favourite. It checks the intents started by the detail and practice buttons. Finally it
 * swipes to the next card, expecting the counter to advance and the flipped card to turn back to
 * its front.
 */
package com.cylerix.jgrammar

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.TestSupport.installDatabase
import com.cylerix.jgrammar.TestSupport.waitFor
import com.cylerix.jgrammar.activity.GrammarDetailActivity
import com.cylerix.jgrammar.activity.LessonDetailActivity
import com.cylerix.jgrammar.activity.PracticeActivity
import com.cylerix.jgrammar.adapter.GrammarFlashcardAdapter
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.entry.LessonEntry
import com.wajahatkarim3.easyflipview.EasyFlipView
import com.wajahatkarim3.easyflipview.EasyFlipView.FlipState
import com.yarolegovich.discretescrollview.DiscreteScrollView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonTest {
    private fun icon(v: ImageView) = shadowOf(v.drawable).createdFromResId

    /**
     * Builds a leftward drag from x 300 to x 20 at a fixed y of 100. The events share one down
     * time and are spaced 10 ms apart, which is enough for the scroll view to move one card, as
     * the "2/2" wait confirms.
     */
    private fun swipeLeft(v: View) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 20f)
                .forEachIndexed { i, (action, x) -> v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, 100f, 0)) }
    }

    @Test
    fun flashcardsFlipCountMarkAndOpenDetailAndPractice() {
        installDatabase()
        val db = DefaultDatabase(app)
        val lesson = db.getLessons(5)[0]
        val g = db.getGrammarsByLesson(lesson.id)
        // The (2, 1) mark is the one the card's favourite icon shows, as the ic_favorite wait
        // below bears out.
        app.database.mark(g[0].id, 2, 1, true)
        val c = Robolectric.buildActivity(LessonDetailActivity::class.java, Intent(app, LessonDetailActivity::class.java).putExtra("lesson", lesson)).setup()
        val a = c.get()
        val rcv = a.findViewById<DiscreteScrollView>(R.id.rcv)
        val count = a.findViewById<TextView>(R.id.tv_count)
        // The favourite icon may be applied after the first bind, so the test waits for it before
        // reading the card.
        waitFor { (rcv.getViewHolder(0) as? GrammarFlashcardAdapter.ViewHolder)?.let { icon(it.ivFavorite) == R.drawable.ic_favorite } == true }
        val card = rcv.getViewHolder(0) as GrammarFlashcardAdapter.ViewHolder
        // "1/2" shows that this lesson has two grammars and that the first card is current.
        assertEquals(listOf(lesson.mean, "1/2", g[0].title, g[0].mean), listOf(a.findViewById<TextView>(R.id.tvTitle), count, card.tvTitle, card.tvMean).map { it.text.toString() })

        val flip = card.view.findViewById<EasyFlipView>(R.id.flipcard)
        // Tapping the front face flips the card; the back view must then be visible, showing the
        // formation text.
        card.view.findViewById<View>(R.id.v_front).performClick()
        assertEquals(FlipState.BACK_SIDE, flip.currentFlipState)
        assertEquals(View.VISIBLE, card.view.findViewById<View>(R.id.v_back).visibility)
        assertEquals(g[0].formation, card.tvFormation.text.toString())

        card.ivDone.performClick()
        card.ivFavorite.performClick()
        // After one tap on each icon, the done mark (2, 2) is set, the favourite mark (2, 1) is
        // gone, and the done icon becomes ic_check.
        waitFor { app.database.isMarked(g[0].id, 2, 2) && !app.database.isMarked(g[0].id, 2, 1) && icon(card.ivDone) == R.drawable.ic_check }

        card.view.findViewById<View>(R.id.ivDetail).performClick()
        // Robolectric does not launch started activities; it only records their intents, which are
        // read back here.
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(GrammarDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(g[0].id, (detail.getSerializableExtra("grammar") as GrammarEntry).id)
        a.findViewById<View>(R.id.btnPractice).performClick()
        val practice = shadowOf(a).nextStartedActivity
        assertEquals(PracticeActivity::class.java.name, practice.component!!.className)
        assertEquals(lesson.id, (practice.getSerializableExtra("lesson") as LessonEntry).id)

        // swiping to the next card turns the flipped one back and moves the counter
        swipeLeft(rcv)
        // The counter moves to "2/2" only after the scroll settles, so the wait must come before
        // the flip-state check.
        waitFor { count.text.toString() == "2/2" }
        assertEquals(FlipState.FRONT_SIDE, flip.currentFlipState)
        c.pause().stop().destroy()
    }
}
