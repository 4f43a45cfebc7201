// Stand-in for HTextView's FadeTextView (com.hanks.htextview.fade), which no registry serves.
package com.hanks.htextview.fade

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class FadeTextView : TextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Sets the text and fades it in.
     */
    fun animateText(text: CharSequence) {
        setText(text)
        alpha = 0f
        animate().alpha(1f).setDuration(300).start()
    }
}
