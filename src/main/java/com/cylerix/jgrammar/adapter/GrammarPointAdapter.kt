/*
 * Shows grammar entries in a RecyclerView that can be narrowed by a text query. The adapter works
 * directly on the caller's `grammars` list. `filter` clears that list in place and refills it from
 * `all`, a snapshot taken at construction. It then reports to `listHandler` whether the result is
 * empty and redraws the list. Each bind shows the entry's title and meaning and opens
 * `GrammarDetailActivity` on tap. It also refreshes the entry's done and favorite flags from the
 * database in the background.
 */
package com.cylerix.jgrammar.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.GrammarDetailActivity
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.database.InternalDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.listener.ListHandler
import com.cylerix.jgrammar.widget.TextViewCustomFont
import com.cylerix.jgrammar.widget.TextViewCustomJFont

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class GrammarPointAdapter(val context: Context, val grammars: ArrayList<GrammarEntry>, val listHandler: ListHandler) : RecyclerView.Adapter<GrammarPointAdapter.ViewHolder>() {

    private var db: DefaultDatabase = DefaultDatabase(context)

    // Full unfiltered copy of the entries
    val all = ArrayList<GrammarEntry>()

    init {
        // The snapshot is taken only once. `filter` rebuilds `grammars` solely from `all`, so
        // anything the caller adds to `grammars` later is dropped on the next `filter` call.
        all.addAll(grammars)
    }

    fun filter(query: String) {
        grammars.clear()
        // A blank or whitespace-only query such as "  " trims to empty and restores every entry.
        if (TextUtils.isEmpty(query.trim())) {
            grammars.addAll(all)
        } else {
            // The query is lowercased but not trimmed. So " te" matches only fields that contain "
            // te", leading space included.
            val lowercaseQuery = query.toLowerCase()
            all.forEach {
                // Fields are tried as romanji, kana, title, mean; the else-if chain adds an entry
                // once even if several fields match. Empty fields are skipped.
                if (!TextUtils.isEmpty(it.romanji) && it.romanji.toLowerCase().contains(lowercaseQuery)) {
                    grammars.add(it)
                } else if (!TextUtils.isEmpty(it.kana) && it.kana.toLowerCase().contains(lowercaseQuery)) {
                    grammars.add(it)
                } else if (!TextUtils.isEmpty(it.title) && it.title.toLowerCase().contains(lowercaseQuery)) {
                    grammars.add(it)
                } else if (!TextUtils.isEmpty(it.mean) && it.mean.toLowerCase().contains(lowercaseQuery)) {
                    grammars.add(it)
                }
            }
        }

        // `onEmpty(true)` is also reported when the query is blank but `all` itself is empty.
        if (grammars.size == 0) {
            listHandler.onEmpty(true)
        } else {
            listHandler.onEmpty(false)
        }

        // The list contents are replaced wholesale, so a full refresh is used instead of per-item
        // notifications.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return grammars.size
    }

    override fun onBindViewHolder(holder: GrammarPointAdapter.ViewHolder, position: Int) {
        val grammar = grammars[position]
        holder.tvTitle.text = grammar.title
        // For example, a meaning of "because" is displayed as " ~ because".
        holder.tvRomanji.text = " ~ ${grammar.mean}"
        holder.itemView.setOnClickListener {
            val intent = Intent(context, GrammarDetailActivity::class.java)
            // The entry is passed under the key "grammar". For this `putExtra` overload to apply,
            // `GrammarEntry` must be Parcelable or Serializable.
            intent.putExtra("grammar", grammar)
            context.startActivity(intent)
        }

        // The cached flag is applied at once, so a recycled row does not keep the previous entry's
        // icon while the query runs.
        holder.ivDone.setImageResource(if (grammar.isDone) R.drawable.ic_check else R.drawable.ic_uncheck)
        doAsync {
            // Both flags are reloaded off the main thread on every bind; only the done icon is
            // updated from them here, unless the row has been bound to another entry meanwhile.
            grammar.isDone = context.database.isMarked(grammar.id, InternalDatabase.MARK_ITEM_TYPE_GRAMMAR, InternalDatabase.MARK_TYPE_DONE)
            grammar.isFavorite = context.database.isMarked(grammar.id, InternalDatabase.MARK_ITEM_TYPE_GRAMMAR, InternalDatabase.MARK_TYPE_FAVORITE)

            uiThread {
                // If the row was rebound or the list was filtered meanwhile, `layoutPosition` may
                // point elsewhere, be -1, or be out of range. In those cases `getOrNull` or the
                // identity check fails and the icon is left alone.
                if (grammars.getOrNull(holder.layoutPosition) === grammar)
                    holder.ivDone.setImageResource(if (grammar.isDone) R.drawable.ic_check else R.drawable.ic_uncheck)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrammarPointAdapter.ViewHolder {
        // `attachToRoot` is false because the RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_grammar, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextViewCustomJFont = itemView.findViewById(R.id.tvTitle)
        val tvRomanji: TextViewCustomFont = itemView.findViewById(R.id.tvRomanji)
        val ivDone: ImageView = itemView.findViewById(R.id.ivDone)
    }
}
