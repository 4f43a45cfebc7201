/*
 * Robolectric tests that the two favourite screens list only items whose favourite mark is set and
 * show the tvEmpty label when none is. The screens fill their lists after setup, so each check
 * polls with waitFor. Marks are written through app.database before a fresh activity is built.
 */
package com.cylerix.jgrammar

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.TestSupport.waitFor
import com.cylerix.jgrammar.activity.FavoriteGrammarActivity
import com.cylerix.jgrammar.activity.FavoriteQuestionActivity
import com.cylerix.jgrammar.database.database
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoriteTest {
    private fun emptyShown(activity: Activity) = activity.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE

    /**
     * Counts adapter items and reads 0 while the list has no adapter yet.
     */
    private fun listed(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rcv).adapter?.itemCount ?: 0

    @Test
    fun favouriteGrammarListsMarkedPointsOrEmptyLabel() {
        TestSupport.installDatabase()
        val none = Robolectric.buildActivity(FavoriteGrammarActivity::class.java).setup().get()
        waitFor { emptyShown(none) }
        // Grammar 13 is set and 14 is stored as false, so only 13 may appear.
        app.database.mark(13, 2, 1, true)
        app.database.mark(14, 2, 1, false)
        val marked = Robolectric.buildActivity(FavoriteGrammarActivity::class.java).setup().get()
        waitFor { listed(marked) == 1 }
        assertEquals(13, marked.grammars[0].id)
        assertEquals(View.GONE, marked.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test
    fun favouriteQuestionsListsMarkedQuestionsOrEmptyLabel() {
        TestSupport.installDatabase()
        val none = Robolectric.buildActivity(FavoriteQuestionActivity::class.java).setup().get()
        waitFor { emptyShown(none) }
        // Questions use 1 as the second mark argument, and the list comes back as 3, 7.
        app.database.mark(3, 1, 1, true)
        app.database.mark(7, 1, 1, true)
        val marked = Robolectric.buildActivity(FavoriteQuestionActivity::class.java).setup().get()
        waitFor { listed(marked) == 2 }
        assertEquals(listOf(3, 7), marked.questions.map { it.id })
    }
}
