// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), an ad service; it serves no ads.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
