/*
 * Covers LevelDetailActivity with its three tabs (grammar, lessons and tests), each a fragment
 * with its own RecyclerView. The main test marks one grammar of the first level-5 lesson as done.
 * It then checks the title, the tab labels, and grammar search and its reset. It checks the lesson
 * progress rings and the intents started from each list. Other tests reopen the screen after a
 * language change, tear it down while a search is pending, and check the title of levels 1 to 4.
 */
package com.cylerix.jgrammar

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.TestSupport.installDatabase
import com.cylerix.jgrammar.TestSupport.waitFor
import com.cylerix.jgrammar.activity.GrammarDetailActivity
import com.cylerix.jgrammar.activity.LessonDetailActivity
import com.cylerix.jgrammar.activity.LevelDetailActivity
import com.cylerix.jgrammar.activity.TestActivity
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.entry.LessonEntry
import com.cylerix.jgrammar.fragment.GrammarFragment
import com.cylerix.jgrammar.fragment.JLPTFragment
import com.cylerix.jgrammar.fragment.LessonFragment
import com.cylerix.jporolibs.util.PrefUtil
import com.github.guilhe.views.CircularProgressView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class LevelTest {
    /**
     * The "level" extra alone selects the level shown.
     */
    private fun intent(level: Int) = Intent(app, LevelDetailActivity::class.java).putExtra("level", level)
    private fun title(a: Activity) = a.findViewById<TextView>(R.id.tvTitle).text.toString()
    /**
     * Finds the list of the first fragment of the given type. It returns null while that tab's
     * fragment or view does not exist yet, which the callers' waits rely on.
     */
    private fun list(a: LevelDetailActivity, type: Class<*>) =
            a.supportFragmentManager.fragments.firstOrNull { type.isInstance(it) }?.view?.findViewById<RecyclerView>(R.id.rcv)
    /**
     * Reads only the rows laid out as children, not the adapter's whole count; a null list yields
     * an empty list.
     */
    private fun rows(rcv: RecyclerView?) = (0 until (rcv?.childCount ?: 0)).map { rcv!!.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
    /**
     * Each lesson row shows its progress ring under the id progress.
     */
    private fun rings(rcv: RecyclerView) = (0 until rcv.childCount).map { rcv.getChildAt(it).findViewById<CircularProgressView>(R.id.progress).progress }

    @Test
    fun levelShowsTabsFilteredGrammarLessonRingsAndTests() {
        installDatabase()
        val db = DefaultDatabase(app)
        val lessons = db.getLessons(5)
        // One of the two grammars in lesson 0 is marked done (2, 2), so that lesson's ring should
        // read 1 / 2 = 50% and the second lesson's should read 0.
        app.database.mark(db.getGrammarsByLesson(lessons[0].id)[0].id, 2, 2, true)
        val c = Robolectric.buildActivity(LevelDetailActivity::class.java, intent(5)).setup()
        val a = c.get()
        assertEquals("JLPT N5 grammar", title(a))
        val tabs = a.findViewById<SmartTabLayout>(R.id.viewpagertab)
        assertEquals(listOf("Grammar", "Lessons", "JLPT tests"), (0..2).map { (tabs.getTabAt(it) as TextView).text.toString() })

        val grammar = list(a, GrammarFragment::class.java)!!
        // Level 5 has 4 grammars, matching two lessons of two grammars each.
        waitFor { rows(grammar).size == 4 }
        assertEquals(db.getGrammars(5).map { it.title }, rows(grammar))
        val search = a.findViewById<EditText>(R.id.edtSearch)
        search.setText("kudasai")
        // A romaji query narrows the list to the one grammar it matches.
        waitFor { rows(grammar) == listOf("〜てください") }
        // A query of a single space shows all 4 again, so blank input counts as no filter.
        search.setText(" ")
        waitFor { rows(grammar).size == 4 }
        grammar.getChildAt(1).performClick()
        val detail = shadowOf(a).nextStartedActivity
        assertEquals(GrammarDetailActivity::class.java.name, detail.component!!.className)
        // Child 1 is the second grammar in level order.
        assertEquals("〜たい", (detail.getSerializableExtra("grammar") as GrammarEntry).title)

        val lessonList = list(a, LessonFragment::class.java)!!
        waitFor { rings(lessonList) == listOf(50, 0) }
        assertEquals(lessons.map { it.title }, rows(lessonList))
        lessonList.getChildAt(0).performClick()
        val lesson = shadowOf(a).nextStartedActivity
        assertEquals(LessonDetailActivity::class.java.name, lesson.component!!.className)
        assertEquals(lessons[0].id, (lesson.getSerializableExtra("lesson") as LessonEntry).id)

        // Selecting the third page makes the pager create the tests fragment, which the next wait
        // depends on.
        a.findViewById<ViewPager>(R.id.mViewPager).currentItem = 2
        // Level 5 has two tests, listed as "Test 1" and "Test 2".
        waitFor { rows(list(a, JLPTFragment::class.java)) == listOf("Test 1", "Test 2") }
        list(a, JLPTFragment::class.java)!!.getChildAt(1).performClick()
        val test = shadowOf(a).nextStartedActivity
        assertEquals(TestActivity::class.java.name, test.component!!.className)
        // The second row opens TestActivity for level 5 with index 2, so test indices start at 1.
        assertEquals(listOf(5, 2), listOf(test.getIntExtra("level", 0), test.getIntExtra("index", 0)))
        c.pause().stop().destroy()
    }

    @Test
    fun reopenedLevelInflatesItsTabsAnewInTheSavedLanguage() {
        installDatabase()
        // A first instance is opened and destroyed before the language changes, so the second
        // instance is the reopened screen.
        Robolectric.buildActivity(LevelDetailActivity::class.java, intent(5)).setup().pause().stop().destroy()
        PrefUtil.save(app, "PORO_PREF_NAME_LANGUAGE_", "vi")
        val c = Robolectric.buildActivity(LevelDetailActivity::class.java, intent(5)).setup()
        val a = c.get()
        // The hint text proves the layout was inflated in the saved language.
        assertEquals("Tìm ngữ pháp", a.findViewById<EditText>(R.id.edtSearch).hint.toString())
        a.findViewById<ViewPager>(R.id.mViewPager).currentItem = 2
        // All three fragments must have views whose context is the new activity. This shows their
        // layouts were inflated anew rather than carried over from the destroyed instance.
        assertEquals(3, a.supportFragmentManager.fragments.count { it.view!!.context === a })
        c.pause().stop().destroy()
    }

    @Test
    fun searchPostedJustBeforeLeavingDoesNotRunOnTheClosedScreen() {
        installDatabase()
        val c = Robolectric.buildActivity(LevelDetailActivity::class.java, intent(5)).setup()
        waitFor { rows(list(c.get(), GrammarFragment::class.java)).size == 4 }
        c.get().findViewById<EditText>(R.id.edtSearch).setText("kudasai")
        // Lets real time pass after typing, so a delayed search comes due around teardown. Idling
        // the main looper afterwards runs whatever is still queued, and the test passes only if
        // that work does not fail on the destroyed screen.
        Thread.sleep(800)
        c.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachLevelHasItsOwnTitle() {
        for (n in 1..4) {
            // create() alone is enough to set the title; the activity is not resumed.
            val c = Robolectric.buildActivity(LevelDetailActivity::class.java, intent(n)).create()
            assertEquals("JLPT N$n grammar", title(c.get()))
            c.destroy()
        }
    }
}
