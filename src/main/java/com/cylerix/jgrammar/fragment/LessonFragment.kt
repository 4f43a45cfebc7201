/*
 * Lists the lessons for one level in a vertical list. newInstance stores the level in the
 * arguments, and onCreate reads it back. onViewCreated runs setup, which loads the lessons from
 * the database on a background thread. showList then runs on the UI thread only while the fragment
 * is still added. onResume refreshes the adapter once it exists.
 */
package com.cylerix.jgrammar.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.adapter.LessonAdapter
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.LessonEntry
import com.cylerix.jgrammar.fragment.abs.AbsFragment

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_lesson.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LessonFragment : AbsFragment(){
    private lateinit var lessons: List<LessonEntry>
    private lateinit var adapter: LessonAdapter
    var level by Delegates.notNull<Int>()
        private set

    companion object {
        fun newInstance(level: Int): LessonFragment {
            val args = Bundle()
            args.putSerializable("level", level)
            val fragment = LessonFragment()
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments, for example not through
        // newInstance.
        level = arguments!!.getInt("level")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.fragment_lesson, container, false)
    }

    override fun onResume() {
        super.onResume()
        // This guard covers a resume that comes before the background load has created the
        // adapter.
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
        getLessons()
    }

    private fun getLessons() {
        doAsync {
            // Throws if the fragment is detached before this block runs.
            val database = DefaultDatabase(activity!!)
            // The lessons are written here on the background thread and read by showList only
            // after the hop to the UI thread.
            lessons = database.getLessons(level)
            uiThread {
                if (isAdded) showList()
            }
        }
    }

    fun showList() {
        rcv.layoutManager = LinearLayoutManager(activity)
        // The cast throws ClassCastException if getLessons returns a List that is not an
        // ArrayList.
        adapter = LessonAdapter(activity!!, lessons as ArrayList)
        rcv.adapter = adapter
    }
}
