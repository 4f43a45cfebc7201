/*
 * Adapter that shows a fixed list of ExampleEntry items in a RecyclerView, one item_example row
 * per entry. Each row gets the entry's reading, meaning and example sentence. The reading is shown
 * only if romaji display was on when the adapter was built.
 */
package com.cylerix.jgrammar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.ExampleEntry
import com.cylerix.jgrammar.layout.KanjiSentenceView
import com.cylerix.jgrammar.utils.AppUtils
import com.cylerix.jgrammar.widget.TextViewCustomFont

class ExampleAdapter(val context: Context, val examples: List<ExampleEntry>) : RecyclerView.Adapter<ExampleAdapter.ViewHolder>() {
    private var db: DefaultDatabase = DefaultDatabase(context)
    /**
     * Read once at construction, so a changed setting only shows in a new adapter.
     */
    val isShowRomaji: Boolean = AppUtils.isShowRomaji(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_example, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = examples[position]
        // The romaji view is filled with entry.hira, then hidden or shown by the line after next.
        holder.tvRomaji.text = entry.hira
        holder.tvMean.text = entry.mean
        holder.tvRomaji.visibility = if (isShowRomaji) View.VISIBLE else View.GONE
        holder.tvExample.setText(entry.example)
        // A holder marked not recyclable is not put back in the pool, so rows scrolled back into
        // view get a newly inflated holder.
        holder.setIsRecyclable(false)
    }

    override fun getItemCount(): Int {
        // The list is stored as given, so an empty list shows no rows.
        return examples.size
    }

    /**
     * The three views are looked up once per inflated row, not on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRomaji = view.findViewById<TextViewCustomFont>(R.id.tvRomaji)
        val tvExample = view.findViewById<KanjiSentenceView>(R.id.tvExample)
        val tvMean = view.findViewById<TextViewCustomFont>(R.id.tvMean)
    }
}
