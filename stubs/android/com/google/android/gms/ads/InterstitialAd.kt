// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), an ad service; it serves no ads.
package com.google.android.gms.ads

import android.content.Context

/**
 * Nothing is ever loaded: every request fails with no fill (3), so isLoaded stays false and
 * show() does nothing.
 */
class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    val isLoading: Boolean
        get() = false

    val isLoaded: Boolean
        get() = false

    fun loadAd(request: AdRequest) {
        adListener?.onAdFailedToLoad(3)
    }

    fun show() {
    }
}
