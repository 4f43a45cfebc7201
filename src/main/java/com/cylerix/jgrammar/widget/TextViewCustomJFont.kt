/*
 * An open AppCompatTextView subclass with no added behaviour, extended by TagView,
 * KanjiSentenceView and the auto-resize view.
 */
package com.cylerix.jgrammar.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

open class TextViewCustomJFont @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
