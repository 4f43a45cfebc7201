/*
 * A TextViewCustomJFont whose text is scaled by the support library's uniform auto-size.
 */
package com.cylerix.jgrammar.widget

import android.content.Context
import android.support.v4.widget.TextViewCompat
import android.util.AttributeSet

/**
 * Shrinks its text to fit its bounds.
 */
class AutoResizeTextViewCustomJFont @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextViewCustomJFont(context, attrs) {
    init {
        // Uniform auto-size picks one text size within the default bounds so that the text fits.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
    }
}
