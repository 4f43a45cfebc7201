// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView), an ad service; it serves no ads.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * An empty frame for layouts. No ad server is here, so every request fails with no fill (3).
 */
class AdView : FrameLayout {
    var adListener: AdListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun loadAd(request: AdRequest) {
        adListener?.onAdFailedToLoad(3)
    }
}
