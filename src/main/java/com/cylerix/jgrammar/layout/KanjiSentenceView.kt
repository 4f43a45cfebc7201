package com.cylerix.jgrammar.layout

import android.content.Context
import android.util.AttributeSet
import com.cylerix.jgrammar.widget.TextViewCustomJFont

/**
 * Shows one Japanese sentence.
 */
class KanjiSentenceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextViewCustomJFont(context, attrs)
