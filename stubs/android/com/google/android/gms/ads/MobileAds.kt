// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), an ad service; it serves no ads.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, appId: String) {
    }
}
