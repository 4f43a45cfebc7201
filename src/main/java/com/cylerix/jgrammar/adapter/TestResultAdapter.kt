/*
 * Shows a graded test as a scrolling list, one row per QuestionEntry, with the question, its four
 * options colored by the user's pick and the correct answer, an optional HTML explanation, tags
 * and a favorite toggle. onCreateViewHolder inflates a row and ViewHolder looks up its views once;
 * onBindViewHolder then fills them from the entry at that position. The favorite flag lives on the
 * entry and is both read from and written to context.database inside doAsync blocks, with icon
 * updates made on the UI thread.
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
import android.widget.Toast

import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.google.android.flexbox.FlexboxLayout
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.database.InternalDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.QuestionEntry
import com.cylerix.jgrammar.layout.TagView
import com.cylerix.jgrammar.widget.TextViewCustomJFont
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TestResultAdapter(val context: Context, val questions: List<QuestionEntry>) : RecyclerView.Adapter<TestResultAdapter.ViewHolder>() {

    private var db = DefaultDatabase(context)

    override fun getItemCount() = questions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = questions[position]
        // The color checks below only ever set a color and never reset it, so a reused holder
        // could keep another question's colors; turning off recycling also keeps the async
        // favorite callback from landing on a different row.
        holder.setIsRecyclable(false)
        holder.expandableLayout.setInRecyclerView(true)

        // TextUtils.isEmpty is true for both null and an empty string, so either hides the whole
        // explanation block.
        if (TextUtils.isEmpty(entry.explain)) {
            holder.lnExplanationContainer.visibility = View.GONE
        } else {
            // Newlines become <br> because HTML parsing would otherwise collapse them; API 24 and
            // later take the explicit compact mode flag, while older versions use the
            // single-argument call.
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

        // Each option's text is compared with the user's answer and then with the correct answer,
        // and the success check runs second so it wins. If answer and userAnswer are both "B",
        // tvResultB is set to the fail color and then to the success color; if userAnswer is "A",
        // A ends up with the fail color and B with the success color. Options whose text is
        // identical are colored alike.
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

        // The icon is first drawn from the flag already on the entry, so the row shows something
        // before the stored value arrives.
        holder.ivFavorite.setImageResource(if (entry.favorite) R.drawable.ic_favorite else R.drawable.ic_favorite_inactive)
        // Load the stored favorite state in the background, then refresh the icon
        doAsync {
            // This runs off the main thread and overwrites the entry's flag with the stored mark;
            // only the icon update goes back through uiThread.
            entry.favorite = context.database.isMarked(entry.id, InternalDatabase.MARK_ITEM_TYPE_QUESTION, InternalDatabase.MARK_TYPE_FAVORITE)
            uiThread {
                holder.ivFavorite.setImageResource(if (entry.favorite) R.drawable.ic_favorite else R.drawable.ic_favorite_inactive)
            }
        }

        // The position is zero-based, so position 0 is titled as question 1.
        holder.tvTitle.text = context.getString(R.string.text_test_result_title, position + 1, entry.grammar)
        // Only a correct result shows the correct icon. Any other value shows the incorrect icon.
        holder.ivResult.setImageResource(if (entry.result == QuestionEntry.RESULT_CORRECT) R.drawable.ic_correct else R.drawable.ic_incorrect)

        holder.itemView.setOnClickListener {
            holder.expandableLayout.toggle()
        }

        if (entry.tags.isEmpty()) {
            holder.lnTag.visibility = View.GONE
        } else {
            holder.lnTag.visibility = View.VISIBLE
            // Old tag views are cleared first so rebinding does not add the same tags twice.
            holder.tagContainer.removeAllViews()
            entry.tags.forEach {
                holder.tagContainer.addView(TagView(context, it))
            }
        }

        // The in-memory flag and icon change at once, a toast appears only when the question
        // becomes a favorite, and the new state is written to the database in the background.
        holder.ivFavorite.setOnClickListener {
            entry.favorite = !entry.favorite
            (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "TEST -> Favorite")
            holder.ivFavorite.setImageResource(if (entry.favorite) R.drawable.ic_favorite else R.drawable.ic_favorite_inactive)
            if (entry.favorite) {
                Toast.makeText(context, R.string.alert_favorited_question, Toast.LENGTH_SHORT).show()
            }
            doAsync {
                context.database.mark(entry.id, InternalDatabase.MARK_ITEM_TYPE_QUESTION, InternalDatabase.MARK_TYPE_FAVORITE, entry.favorite)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies its layout params.
        val v = LayoutInflater.from(context).inflate(R.layout.item_test_result, parent, false)
        return ViewHolder(v)
    }

    /**
     * Finds every row view once at creation, so binding does no view lookups.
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
