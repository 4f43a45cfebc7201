/*
 * An AppCompatEditText subclass with no added behaviour; its JvmOverloads constructors allow XML
 * inflation.
 */
package com.cylerix.jgrammar.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

class EditTextCustomFont @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
