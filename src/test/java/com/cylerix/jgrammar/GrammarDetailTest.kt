/*
 * Robolectric tests for GrammarDetailActivity, which is started with a GrammarEntry in the
 * "grammar" extra. The first test checks the header, formation and example texts and that romaji
 * shows when enabled. It also checks that the done and favourite icons store marks and swap
 * drawables. The second test checks the rules for a one-line formation, an empty explanation and
 * romaji turned off. Each test ends by driving the activity through pause, stop and destroy.
 */
package com.cylerix.jgrammar

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.TestSupport.installDatabase
import com.cylerix.jgrammar.TestSupport.waitFor
import com.cylerix.jgrammar.activity.GrammarDetailActivity
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GrammarDetailTest {
    private fun start(g: GrammarEntry) =
            Robolectric.buildActivity(GrammarDetailActivity::class.java, Intent(app, GrammarDetailActivity::class.java).putExtra("grammar", g)).setup()
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun icon(a: Activity, id: Int) = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId
    /**
     * Polls until the example list shows two rows, so both tests expect their grammar to lay out
     * exactly two examples.
     */
    private fun examples(a: Activity) = a.findViewById<RecyclerView>(R.id.rcvExample).also { r -> waitFor { r.childCount == 2 } }

    @Test
    fun detailShowsGrammarAndExamplesWithRomajiAndStoresMarks() {
        installDatabase()
        AppUtils.showRomaji(app, true)
        val g = DefaultDatabase(app).getGrammars(5)[1]
        val c = start(g)
        val a = c.get()
        val row = examples(a).getChildAt(0)
        val root = a.window.decorView
        assertEquals(listOf(g.title, g.mean, g.explaination), listOf(R.id.tvGrammrName, R.id.tvMean, R.id.tvExplaination).map { text(root, it) })
        // Each formation line is shown with " - " in front. For example, "A\nB" becomes " - A\n -
        // B".
        assertEquals(g.formation.lines().map { " - $it" }, text(root, R.id.tvFormation).lines())
        val e = DefaultDatabase(app).getExamples(g.id)[0]
        assertEquals(listOf(e.example, e.hira, e.mean), listOf(R.id.tvExample, R.id.tvRomaji, R.id.tvMean).map { text(row, it) })
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tvRomaji).visibility)

        a.findViewById<View>(R.id.ivDone).performClick()
        a.findViewById<View>(R.id.ivFavorite).performClick()
        // The check polls because the marks and icons may update after the click returns. Done is
        // stored under third argument 2 and favourite under 1.
        waitFor { app.database.isMarked(g.id, 2, 2) && app.database.isMarked(g.id, 2, 1) && icon(a, R.id.ivFavorite) == R.drawable.ic_favorite && icon(a, R.id.ivDone) == R.drawable.ic_check }
        // A second tap on done clears its mark and brings back ic_uncheck, so the icon toggles.
        a.findViewById<View>(R.id.ivDone).performClick()
        waitFor { !app.database.isMarked(g.id, 2, 2) && icon(a, R.id.ivDone) == R.drawable.ic_uncheck }
        c.pause().stop().destroy()
    }

    @Test
    fun oneLineFormationHasNoDashEmptyExplanationAndRomajiOffAreHidden() {
        installDatabase()
        val g = DefaultDatabase(app).getGrammars(5)[0]
        // Uses a copy with a one-line formation and an empty explanation. Romaji is never enabled
        // in this test, so the example's romaji view is GONE.
        val c = start(GrammarEntry(g.id, 5, g.title, g.kana, g.romanji, g.mean, "Verb (te-form) + ください", "", false, false))
        val a = c.get()
        assertEquals(View.GONE, examples(a).getChildAt(0).findViewById<View>(R.id.tvRomaji).visibility)
        // A single line is shown as it is, without the " - " prefix.
        assertEquals("Verb (te-form) + ください", text(a.window.decorView, R.id.tvFormation))
        assertEquals(View.GONE, a.findViewById<View>(R.id.lnExplanationContainer).visibility)
        c.pause().stop().destroy()
    }
}
