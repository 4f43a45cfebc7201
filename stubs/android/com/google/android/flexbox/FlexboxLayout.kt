// Stand-in for FlexboxLayout (com.google.android.flexbox), which no registry serves for the support library.
package com.google.android.flexbox

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Places children left to right and wraps to a new row when the width runs out.
 */
class FlexboxLayout : ViewGroup {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Flexbox attributes such as flexDirection, flexWrap and justifyContent are not read, so
     * children always run left to right and wrap; the library's FlexboxLayout does not wrap by
     * default.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            Int.MAX_VALUE
        } else {
            MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            }
        }
        var widest = 0
        val contentHeight = placeChildren(maxWidth) { _, _, _, right, _ -> widest = maxOf(widest, right) }
        setMeasuredDimension(
                resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(contentHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        placeChildren(r - l - paddingLeft - paddingRight) { child, left, top, right, bottom ->
            child.layout(paddingLeft + left, paddingTop + top, paddingLeft + right, paddingTop + bottom)
        }
    }

    /**
     * Walks the measured children row by row, handing each one's box (relative to the padding) to
     * place; returns the height of all rows.
     */
    private fun placeChildren(maxWidth: Int, place: (View, Int, Int, Int, Int) -> Unit): Int {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val width = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val height = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (x > 0 && x + width > maxWidth) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            place(child, left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += width
            rowHeight = maxOf(rowHeight, height)
        }
        return y + rowHeight
    }

    /**
     * Children get plain MarginLayoutParams, so per-child flex attributes such as layout_flexGrow
     * have no effect, unlike the library's FlexboxLayout.LayoutParams.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun generateDefaultLayoutParams(): LayoutParams =
            MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams
}
