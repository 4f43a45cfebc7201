/*
 * Shows the grammar entries for one level in a list with a search box that filters it after typing
 * pauses. newInstance puts the level in the arguments bundle and onCreate reads it back. Once the
 * view exists, getGrammars loads the entries on a background thread, and showList builds the
 * RecyclerView adapter and only then attaches the search listener. Each edit restarts a 600 ms
 * timer whose task passes the trimmed query to the adapter's filter on the main thread. The text
 * watcher and onDestroyView share the timer field, and onDestroyView cancels any pending search.
 */
package com.cylerix.jgrammar.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.adapter.GrammarPointAdapter
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.fragment.abs.AbsFragment
import com.cylerix.jgrammar.listener.ListHandler
import com.cylerix.jgrammar.widget.EditTextCustomFont
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import java.util.Timer
import java.util.TimerTask
import kotlin.properties.Delegates
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class GrammarFragment : AbsFragment(), ListHandler {

    var grammars: List<GrammarEntry>? = null
    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns it,
     * so getGrammars must not run earlier.
     */
    private var level: Int by Delegates.notNull()
    private var adapter: GrammarPointAdapter? = null
    var timer: Timer? = null

    companion object {
        /**
         * Use this factory rather than the constructor, because onCreate reads "level" from the
         * arguments with a non-null assertion and a fragment created without them crashes.
         */
        fun newInstance(level: Int): GrammarFragment {
            val bundle = Bundle()
            bundle.putSerializable("level", level)
            val fragment = GrammarFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        level = arguments!!.getInt("level")

        (activity?.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "GRAMMARS")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_grammar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
        setup()
    }

    fun init() {
    }

    fun setup() {
        getGrammars()
    }

    private fun getGrammars() {
        doAsync {
            // activity!! throws if the fragment was detached before the task started.
            grammars = DefaultDatabase(activity!!).getGrammars(level)

            // Skips the UI hand-off when the fragment is no longer attached, and showList checks
            // again because the fragment can detach before the posted block runs.
            if (isAdded) {
                uiThread {
                    showList()
                }
            }
        }
    }

    fun showList() {
        if (!isAdded) return

        view!!.findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(activity)
        adapter = GrammarPointAdapter(activity!!, grammars as ArrayList<GrammarEntry>, this)
        view!!.findViewById<RecyclerView>(R.id.rcv).adapter = adapter

        // The search watcher is attached only after the adapter is set, so any scheduled filter
        // finds an adapter to call.
        setupSearch()
    }

    override fun onEmpty(isEmpty: Boolean) {
    }

    fun setupSearch() {
        view!!.findViewById<EditTextCustomFont>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Debounce: filter only after typing pauses
                timer = Timer()
                // The task runs on the Timer's thread; activity?.apply skips it if the fragment
                // has been detached, and the UI work is posted back to the main thread, which
                // checks isAdded again because the fragment may be detached by then.
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        activity?.apply {
                            runOnUiThread {
                                if (!isAdded) return@runOnUiThread
                                (activity?.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "GRAMMARS -> Search")

                                if (adapter != null) {
                                    adapter!!.filter(view!!.findViewById<EditTextCustomFont>(R.id.edtSearch).text.toString().trim())
                                }
                            }
                        }
                    }
                }, 600)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cancelling here, before afterTextChanged schedules a fresh timer, restarts the
                // wait on each keystroke: typing "te" quickly cancels the task from "t", so a
                // single filter runs 600 ms after "e".
                if (timer != null) timer!!.cancel()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending search so that it does not run after the view it reads the query from
        // is gone.
        timer?.cancel()
    }

    override fun onResume() {
        super.onResume()

        // Rebinds every row when the screen returns, redrawing each one from the adapter's current
        // data.
        adapter?.let {
            it.notifyDataSetChanged()
        }
    }
}
