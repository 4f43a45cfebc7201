// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), an ad service; it serves no ads.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdLoaded() {
    }

    open fun onAdFailedToLoad(errorCode: Int) {
    }

    open fun onAdOpened() {
    }

    open fun onAdLeftApplication() {
    }

    open fun onAdClosed() {
    }
}
