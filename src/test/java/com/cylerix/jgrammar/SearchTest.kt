/*
 * Checks SearchActivity over all installed grammar: 20 entries unfiltered, case-insensitive
 * matching, and the empty label for no hits. The typed keyword is kept in a static field, so a new
 * SearchActivity restores it and applies it again.
 */
package com.cylerix.jgrammar

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.cylerix.jgrammar.TestSupport.waitFor
import com.cylerix.jgrammar.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun filtersAllGrammarShowsEmptyLabelAndRestoresKeyword() {
        TestSupport.installDatabase()
        // The keyword is static and outlives the activity, so it is reset here to start from the
        // unfiltered list.
        SearchActivity.keyword = ""
        val controller = Robolectric.buildActivity(SearchActivity::class.java).setup()
        val search = controller.get()
        val list = search.findViewById<RecyclerView>(R.id.rcv)
        waitFor { list.adapter?.itemCount == 20 }

        // An upper-case query still finds exactly one entry, so matching ignores case.
        search.findViewById<EditText>(R.id.edtSearch).setText("NAGARA")
        waitFor { list.adapter!!.itemCount == 1 }
        search.findViewById<EditText>(R.id.edtSearch).setText("zzz")
        waitFor { search.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        // The empty label shows while the adapter holds 0 items; the list is not hidden.
        assertEquals(0, list.adapter!!.itemCount)
        controller.pause().stop().destroy()

        // The new instance reads "zzz" back from the static keyword and filters to 0 again without
        // any typing.
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        waitFor { again.findViewById<EditText>(R.id.edtSearch).text.toString() == "zzz" }
        waitFor { again.findViewById<RecyclerView>(R.id.rcv).adapter!!.itemCount == 0 }
    }
}
