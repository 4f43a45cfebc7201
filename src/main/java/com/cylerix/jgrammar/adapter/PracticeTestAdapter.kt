/*
 * Backs a RecyclerView list of practice tests, one row per entry, showing a numbered title and a
 * circular progress ring. Binding first shows the percent already held on the entry, then reads
 * the stored percent from the database in the background and animates to it. Tapping a row opens
 * TestActivity for that test's level and index and records a statistics event through the
 * application.
 */
package com.cylerix.jgrammar.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.guilhe.views.CircularProgressView
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.TestActivity
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.PracticeTestEntry
import com.cylerix.jgrammar.widget.TextViewCustomFont
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PracticeTestAdapter(val context: Context, val tests: List<PracticeTestEntry>?) :
    RecyclerView.Adapter<PracticeTestAdapter.ViewHolder>() {
  private var db: DefaultDatabase = DefaultDatabase(context)
  /**
   * The list must be non-null before the RecyclerView asks for items, since both counting and
   * binding dereference it with !!.
   */
  override fun getItemCount() = tests!!.size

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val test = tests!![position]
    holder.tvTitle.text = context.getString(R.string.title_btn_practice_test, test.index)
    // Showing the held value without animation keeps a recycled row from displaying the previous
    // test's progress while the lookup runs.
    holder.progress.setProgress(test.percent, false)
    // Load the stored percentage in the background, then animate the progress to it unless the
    // row has been bound to another test meanwhile
    doAsync {
      // Storing the result on the entry means a later rebind starts from the loaded value.
      test.percent = context.database.getPercent(test.level, test.index)
      uiThread {
        if (holder.layoutPosition == position) holder.progress.setProgress(test.percent, true)
      }
    }
    holder.itemView.setOnClickListener {
      val intent = Intent(context, TestActivity::class.java)
      // TestActivity receives these two extras, "level" and "index", for the tapped test.
      intent.putExtra("level", test.level)
      intent.putExtra("index", test.index)
      context.startActivity(intent)
      (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION,
          AbsFirebaseDefs.KEY.APP_ACTION, "TEST -> Do")
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    // attachToRoot is false because the RecyclerView adds the row view itself.
    val view: View = LayoutInflater.from(context).inflate(R.layout.item_test, parent, false)
    return ViewHolder(view)
  }

  class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvTitle: TextViewCustomFont = view.findViewById(R.id.tvTitle)
    val progress: CircularProgressView = view.findViewById(R.id.progress)
  }
}
