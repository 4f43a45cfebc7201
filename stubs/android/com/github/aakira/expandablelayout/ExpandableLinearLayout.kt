// Stand-in for ExpandableLayout's ExpandableLinearLayout (com.github.aakira.expandablelayout), which no registry serves.
package com.github.aakira.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A vertical LinearLayout that starts collapsed (GONE); toggle() shows or hides it.
 */
class ExpandableLinearLayout : LinearLayout {

    val isExpanded: Boolean
        get() = visibility == VISIBLE

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        orientation = VERTICAL
        visibility = GONE
    }

    /**
     * Nothing to adjust: expanding only changes visibility, so a row re-measures by itself.
     */
    fun setInRecyclerView(inRecyclerView: Boolean) {
    }

    fun toggle() {
        visibility = if (isExpanded) GONE else VISIBLE
    }
}
