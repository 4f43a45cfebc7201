package com.cylerix.jporolibs

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The entry point Glide's generated API would give; it hands on to Glide.with.
 */
object GlideApp {
    fun with(context: Context): RequestManager = Glide.with(context)
}
