// Stand-in for EasyFlipView (com.wajahatkarim3.easyflipview), which no registry serves for the support library.
package com.wajahatkarim3.easyflipview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Holds two children from XML, the back first and the front second, and shows one of them.
 */
class EasyFlipView : FrameLayout {

    enum class FlipState { FRONT_SIDE, BACK_SIDE }

    /**
     * When true, a touch on the view flips it.
     */
    var isFlipOnTouch: Boolean = true

    var currentFlipState: FlipState = FlipState.FRONT_SIDE
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        showCurrentSide()
    }

    fun flipTheView() {
        currentFlipState = if (currentFlipState == FlipState.FRONT_SIDE) FlipState.BACK_SIDE else FlipState.FRONT_SIDE
        showCurrentSide()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (isEnabled && isFlipOnTouch) {
            if (event.action == MotionEvent.ACTION_UP) {
                flipTheView()
            }
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    private fun showCurrentSide() {
        if (childCount < 2) return
        getChildAt(0).visibility = if (currentFlipState == FlipState.BACK_SIDE) VISIBLE else GONE
        getChildAt(1).visibility = if (currentFlipState == FlipState.FRONT_SIDE) VISIBLE else GONE
    }
}
