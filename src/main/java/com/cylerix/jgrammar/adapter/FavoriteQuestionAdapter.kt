/*
 * Shows a list of quiz questions as expandable result cards, each with its grammar title,
 * question, four choices colored against the correct and the user's answers, and an optional
 * explanation and tag row. onCreateViewHolder inflates a card and ViewHolder looks up its views
 * once, then onBindViewHolder fills them for one position. The favorite icon is first drawn from
 * the entry's in-memory flag, then redrawn from the stored mark loaded on a background thread.
 * Tapping the icon flips the flag on the entry itself and writes it back in the background.
 */
package com.cylerix.jgrammar.adapter

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.google.android.flexbox.FlexboxLayout
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.database.InternalDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.QuestionEntry
import com.cylerix.jgrammar.layout.TagView
import com.cylerix.jgrammar.listener.ListHandler
import com.cylerix.jgrammar.widget.TextViewCustomJFont

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FavoriteQuestionAdapter(
        val context: Context,
        val questions: List<QuestionEntry>,
        val listener: ListHandler
) : RecyclerView.Adapter<FavoriteQuestionAdapter.ViewHolder>() {
    private var db: DefaultDatabase = DefaultDatabase(context)

    override fun getItemCount(): Int = questions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = questions[position]
        // The choice colors below are only ever set, never reset, so a reused holder would keep
        // another entry's colors; keeping each holder out of recycling avoids that.
        holder.setIsRecyclable(false)
        holder.expandableLayout.setInRecyclerView(true)

        // isEmpty is true for both null and "", and in either case the whole explanation block is
        // hidden.
        if (TextUtils.isEmpty(entry.explain)) {
            holder.lnExplanationContainer.visibility = View.GONE
        } else {
            // The flag-taking fromHtml overload exists only from API 24 (N), so older devices use
            // the one-argument form. Newlines become <br> because HTML collapses raw line breaks,
            // so "a\nb" shows as two lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvExplain.text = Html.fromHtml(entry.explain.replace("\n", "<br>"), Html.FROM_HTML_MODE_COMPACT)
            } else {
                holder.tvExplain.text = Html.fromHtml(entry.explain.replace("\n", "<br>"))
            }
            holder.lnExplanationContainer.visibility = View.VISIBLE
        }

        holder.tvResultA.text = context.getString(R.string.text_result_a, entry.a)
        holder.tvResultB.text = context.getString(R.string.text_result_b, entry.b)
        holder.tvResultC.text = context.getString(R.string.text_result_c, entry.c)
        holder.tvResultD.text = context.getString(R.string.text_result_d, entry.d)
        holder.tvQuestionResult.text = entry.question

        // Within each choice the fail color is applied before the success color, so when the user
        // picked the correct choice the later success color wins. For example, with answer "X",
        // userAnswer "X" and a "X", A is set to colorFail and then colorSuccess. Matching is by
        // choice text, so two choices with equal text would both be colored.
        if (entry.a == entry.userAnswer) {
            holder.tvResultA.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        }

        if (entry.a == entry.answer) {
            holder.tvResultA.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
        }

        if (entry.b == entry.userAnswer) {
            holder.tvResultB.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        }

        if (entry.b == entry.answer) {
            holder.tvResultB.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
        }

        if (entry.c == entry.userAnswer) {
            holder.tvResultC.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        }

        if (entry.c == entry.answer) {
            holder.tvResultC.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
        }

        if (entry.d == entry.userAnswer) {
            holder.tvResultD.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        }

        if (entry.d == entry.answer) {
            holder.tvResultD.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
        }

        // Drawn from the current in-memory flag so the icon is not blank while the stored mark is
        // still loading.
        holder.ivFavorite.setImageResource(if (entry.favorite) R.drawable.ic_favorite else R.drawable.ic_favorite_inactive)
        if (entry.tags.isEmpty()) {
            holder.lnTag.visibility = View.GONE
        } else {
            holder.lnTag.visibility = View.VISIBLE
            // Cleared first so that binding again does not add a second copy of each tag.
            holder.tagContainer.removeAllViews()
            for (tag in entry.tags) {
                holder.tagContainer.addView(TagView(context, tag))
            }
        }

        // position is zero-based, so the first card is numbered 1.
        holder.tvTitle.text = context.getString(R.string.text_test_result_title, position + 1, entry.grammar)
        // This list never shows the pass/fail icon.
        holder.ivResult.visibility = View.GONE
        holder.itemView.setOnClickListener {
            holder.expandableLayout.toggle()
        }

        // Load the stored favorite state, then refresh the icon on the UI thread
        doAsync {
            entry.favorite = context.database.isMarked(entry.id, InternalDatabase.MARK_ITEM_TYPE_QUESTION, InternalDatabase.MARK_TYPE_FAVORITE)
            uiThread {
                holder.ivFavorite.setImageResource(if (entry.favorite) R.drawable.ic_favorite else R.drawable.ic_favorite_inactive)
            }
        }
        holder.ivFavorite.setOnClickListener {
            // The icon changes at once, without waiting for the database write. The write stores
            // the flipped value that was captured when the tap ran.
            entry.favorite = !entry.favorite
            holder.ivFavorite.setImageResource(if (entry.favorite) R.drawable.ic_favorite else R.drawable.ic_favorite_inactive)
            doAsync {
                context.database.mark(entry.id, InternalDatabase.MARK_ITEM_TYPE_QUESTION, InternalDatabase.MARK_TYPE_FAVORITE, entry.favorite)
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the view itself; parent is passed only
     * so the card gets the right layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_test_result, parent, false))

    /**
     * Each view is found once per inflated card, so binding does not search the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle = view.findViewById<TextViewCustomJFont>(R.id.tvTitle)
        val ivResult = view.findViewById<ImageView>(R.id.ivResult)
        val expandableLayout = view.findViewById<ExpandableLinearLayout>(R.id.expandableLayout)
        val tvExplain = view.findViewById<TextViewCustomJFont>(R.id.tvExplain)
        val tvResultA = view.findViewById<TextViewCustomJFont>(R.id.tvResultA)
        val tvResultB = view.findViewById<TextViewCustomJFont>(R.id.tvResultB)
        val tvResultC = view.findViewById<TextViewCustomJFont>(R.id.tvResultC)
        val tvResultD = view.findViewById<TextViewCustomJFont>(R.id.tvResultD)
        val tvQuestionResult = view.findViewById<TextViewCustomJFont>(R.id.tvQuestionResult)
        val ivFavorite = view.findViewById<ImageView>(R.id.ivFavorite)
        val tagContainer = view.findViewById<FlexboxLayout>(R.id.tagContainer)
        val lnTag = view.findViewById<LinearLayout>(R.id.lnTag)
        val lnExplanationContainer = view.findViewById<LinearLayout>(R.id.lnExplanationContainer)
    }
}
