/*
 * Shows the practice tests for one level as a three-column grid. newInstance stores the level in
 * the arguments, and onCreate reads it back and calls sendStatistics on the application.
 * onViewCreated then runs setup, which loads the count and the tests on a background thread. After
 * that it builds the adapter on the UI thread. onResume refreshes the adapter only once that load
 * has finished.
 */
package com.cylerix.jgrammar.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.adapter.PracticeTestAdapter
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.PracticeTestEntry
import com.cylerix.jgrammar.fragment.abs.AbsFragment
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_jlpt_test.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class JLPTFragment : AbsFragment() {
    private lateinit var tests: List<PracticeTestEntry>
    private lateinit var adapter: PracticeTestAdapter
    /**
     * Delegates.notNull throws if read before onCreate assigns it.
     */
    var level by Delegates.notNull<Int>()
        private set
    var count by Delegates.notNull<Int>()

    companion object {
        fun newInstance(level: Int): JLPTFragment {
            val args = Bundle()
            // onCreate reads this back with getInt under the same "level" key.
            args.putSerializable("level", level)
            val fragment = JLPTFragment()
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments, for example not through
        // newInstance.
        level = arguments!!.getInt("level")
        (activity?.applicationContext as AbsApp)
            .sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "TESTS")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_jlpt_test, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The adapter exists only after the background load has finished, so a resume before then
        // would otherwise throw on the lateinit access.
        if (this::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        setup()
    }

    fun init() {

    }

    fun setup() {
        getTests()
    }

    private fun getTests() {
        doAsync {
            // Throws if the fragment has been detached before this background block runs.
            val database = DefaultDatabase(activity!!)
            // The count must be loaded first, because getTests takes it as an argument.
            count = database.countPracticeTest(level)
            tests = PracticeTestEntry.getTests(level, count)
            uiThread {
                // Skips showList if the fragment was removed during the load, since showList needs
                // the activity and view.
                if (isAdded) showList()
            }
        }
    }

    fun showList() {
        rcv.layoutManager = GridLayoutManager(activity, 3)
        adapter = PracticeTestAdapter(activity!!, tests)
        rcv.adapter = adapter
    }
}
