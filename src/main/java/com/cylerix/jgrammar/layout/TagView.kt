/*
 * Builds a white-on-primary label that shows a grammar's title, sized from one 6 dp unit.
 */
package com.cylerix.jgrammar.layout

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.widget.TextViewCustomJFont

/**
 * A tag naming one grammar point linked to a question.
 */
class TagView(context: Context, val grammar: GrammarEntry) : TextViewCustomJFont(context) {
    init {
        text = grammar.title
        setTextColor(ContextCompat.getColor(context, android.R.color.white))
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        // Converts 6 dp to pixels. At density 2.0 this is 12 px, which gives 12 px padding at the
        // sides and 6 px at the top and bottom.
        val padding = (6 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // The same amount goes to the right and bottom margins to keep neighbouring tags
            // apart, as long as the parent honours margin layout params.
            setMargins(0, 0, padding, padding)
        }
    }
}
