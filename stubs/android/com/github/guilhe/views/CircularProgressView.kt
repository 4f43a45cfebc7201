// Stand-in for CircularProgressView (com.github.guilhe.views), which no registry serves.
package com.github.guilhe.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring: a grey track with a coloured arc from the top for progress 0..100.
 */
class CircularProgressView : View {

    var progress: Int = 0
        private set

    /**
     * Ring width and colours are fixed here and no XML attributes are read, unlike the library's
     * view, whose thickness and colours can be set.
     */
    private val ringWidth = 4 * resources.displayMetrics.density
    private val trackPaint = ringPaint(Color.LTGRAY)
    private val progressPaint = ringPaint(Color.rgb(0x4C, 0xAF, 0x50))
    private val bounds = RectF()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Sets the progress, clamped to 0..100; it is drawn at once, animated or not.
     */
    fun setProgress(progress: Int, animate: Boolean) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val size = minOf(contentWidth, contentHeight) - ringWidth
        if (size <= 0) return

        val left = paddingLeft + (contentWidth - size) / 2
        val top = paddingTop + (contentHeight - size) / 2
        bounds.set(left, top, left + size, top + size)
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint)
        if (progress > 0) {
            canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, progressPaint)
        }
    }

    private fun ringPaint(color: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        strokeCap = Paint.Cap.ROUND
        this.color = color
    }
}
