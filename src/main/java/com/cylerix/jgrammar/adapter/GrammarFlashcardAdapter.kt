/*
 * Binds a list of grammar entries to flip-card views in a RecyclerView. Each card shows the
 * entry's title, meaning, formation and explanation. It then reads the entry's done and favorite
 * marks from the app database on a background thread and sets the two icons on the UI thread. Each
 * view holder sets its click listeners once, when it is created, and they act on whichever entry
 * was last bound to it: flipping the card, toggling and saving a mark, or opening the detail
 * screen. Each of these actions also sends an app-action statistic.
 */
package com.cylerix.jgrammar.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.GrammarDetailActivity
import com.cylerix.jgrammar.database.InternalDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.widget.AutoResizeTextViewCustomJFont
import com.cylerix.jgrammar.widget.TextViewCustomFont
import com.cylerix.jgrammar.widget.TextViewCustomJFont
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.wajahatkarim3.easyflipview.EasyFlipView

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The adapter indexes this list directly by position, so the list's size and order define the
 * cards that are shown.
 */
class GrammarFlashcardAdapter(val context: Context, val grammars: ArrayList<GrammarEntry>) : RecyclerView.Adapter<GrammarFlashcardAdapter.ViewHolder>() {
    override fun getItemCount() = grammars.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val grammar = grammars[position]
        // This must be set before any listener in ViewHolder runs, because those listeners read
        // the lateinit entry when clicked. It is also the reference the UI-thread check below
        // compares against.
        holder.grammar = grammar
        holder.tvMean.setText(grammar.mean)
        holder.tvTitle.setText(grammar.title)
        holder.tvExplanation.setText(grammar.explaination)
        holder.tvFormation.setText(grammar.formation)

        doAsync {
            // Both flags are read off the main thread and stored on the shared entry, so the click
            // handlers later toggle from these stored values. The icons change only after both
            // reads finish, and only while the card still holds this entry.
            grammar.isDone = context.database.isMarked(grammar.id, InternalDatabase.MARK_ITEM_TYPE_GRAMMAR, InternalDatabase.MARK_TYPE_DONE)
            grammar.isFavorite = context.database.isMarked(grammar.id, InternalDatabase.MARK_ITEM_TYPE_GRAMMAR, InternalDatabase.MARK_TYPE_FAVORITE)
            uiThread {
                // This handles a recycled holder. If a holder is bound to entry A and then rebound
                // to entry B before A's reads finish, this identity check fails for A's callback,
                // so A's flags never overwrite B's icons.
                if (holder.grammar !== grammar) return@uiThread
                holder.ivDone.setImageResource(if (grammar.isDone) R.drawable.ic_check else R.drawable.ic_uncheck)
                holder.ivFavorite.setImageResource(if (grammar.isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_inactive)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself. Passing the parent
        // still gives the inflated layout params that fit the list.
        val view = LayoutInflater.from(context).inflate(R.layout.item_flashcard, parent, false)
        return ViewHolder(context, view)
    }

    /**
     * The listeners never capture a specific entry. They go through the grammar property each
     * time, so one holder keeps working across any number of rebinds.
     */
    class ViewHolder(val context: Context, val view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle = view.findViewById<TextViewCustomJFont>(R.id.tv_title)
        val tvMean = view.findViewById<TextViewCustomFont>(R.id.tv_mean)
        val tvFormation = view.findViewById<AutoResizeTextViewCustomJFont>(R.id.tv_formation)
        val tvExplanation = view.findViewById<TextViewCustomJFont>(R.id.tv_explanation)
        val ivFavorite = view.findViewById<ImageView>(R.id.ivFavorite)
        val ivDone = view.findViewById<ImageView>(R.id.ivDone)
        val flipcard = view.findViewById<EasyFlipView>(R.id.flipcard)
        lateinit var grammar: GrammarEntry

        init {
            // Disable flip on touch
            flipcard.apply {
                // With touch flipping turned off, the card turns only through the click handlers
                // below, which also send a statistic for each flip.
                isFlipOnTouch = false
            }

            view.findViewById<View>(R.id.v_front).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    flipcard.flipTheView()
                    (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Lesson -> flip")
                }
            })

            // Both faces flip the same way, so a tap on either side turns the card over.
            view.findViewById<View>(R.id.v_back).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    flipcard.flipTheView()
                    (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Lesson -> flip")
                }
            })

            view.findViewById<View>(R.id.ivDone).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The flag is flipped in memory first. The toast appears only when marking as
                    // done, never when unmarking. The write then saves this new value.
                    grammar.isDone = !grammar.isDone
                    (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Lesson -> Done")
                    if (grammar.isDone)
                        Toast.makeText(context, R.string.alert_done_grammar, Toast.LENGTH_SHORT).show()
                    this@ViewHolder.doAsync {
                        // Writes under the same item and mark type that onBindViewHolder reads for
                        // the done flag; the two must stay in step.
                        context.database.mark(grammar.id, InternalDatabase.MARK_ITEM_TYPE_GRAMMAR, InternalDatabase.MARK_TYPE_DONE, grammar.isDone)
                        uiThread {
                            // The icon changes only after the write returns, so it shows the saved
                            // state. Unlike the bind path, there is no check here that the holder
                            // still shows the same entry.
                            ivDone.setImageResource(if (grammar.isDone) R.drawable.ic_check else R.drawable.ic_uncheck)
                        }
                    }
                }
            })

            view.findViewById<View>(R.id.ivFavorite).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This follows the same order as the done toggle: flip the flag, show a toast
                    // only when adding a favorite, save, then update the icon.
                    grammar.isFavorite = !grammar.isFavorite
                    (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Lesson -> Favorite")
                    if (grammar.isFavorite)
                        Toast.makeText(context, R.string.alert_favorited_grammar, Toast.LENGTH_SHORT).show()
                    this@ViewHolder.doAsync {
                        // Uses the item and mark type that onBindViewHolder reads for the favorite flag.
                        context.database.mark(grammar.id, InternalDatabase.MARK_ITEM_TYPE_GRAMMAR, InternalDatabase.MARK_TYPE_FAVORITE, grammar.isFavorite)
                        uiThread {
                            ivFavorite.setImageResource(if (grammar.isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_inactive)
                        }
                    }
                }
            })

            view.findViewById<View>(R.id.ivDetail).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The entry is sent under the "grammar" extra key as a Serializable.
                    context.startActivity(Intent(context, GrammarDetailActivity::class.java).apply { putExtra("grammar", grammar) })
                    (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Lesson -> Detail")
                }
            })
        }

        /**
         * This flips only when the back side is showing, so it always leaves the card on its
         * front. Calling it on a card already on the front does nothing.
         */
        fun flipToRight() {
            flipcard.apply {
                if (currentFlipState == EasyFlipView.FlipState.BACK_SIDE) {
                    flipTheView()
                }
            }
        }
    }
}
