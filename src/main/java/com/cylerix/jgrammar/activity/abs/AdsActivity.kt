package com.cylerix.jgrammar.activity.abs

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.cylerix.jporolibs.activity.AbsAdsActivity
import com.cylerix.jporolibs.util.AppUtils

abstract class AdsActivity : AbsAdsActivity() {
    override fun isSuggest(): Boolean {
        return false
    }

    override fun isPopupAds(): Boolean {
        return false
    }

    protected abstract fun getAdView(): AdView?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every activity create. The interstitial lives in the companion, so it is built
        // once and reused.
        loadAds(this)
    }

    fun setupBannerAds() {
        val adView = getAdView()
        // Purchased users, and activities whose getAdView returns null, get no banner listener.
        if (AppUtils.isPurchased(this) || adView == null) {
            return
        }

        val adRequest = AdRequest.Builder().build()
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // The banner becomes visible only after a successful load, and failures hide it.
                adView.visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                adView.visibility = View.GONE
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            override fun onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        }
        adView.loadAd(adRequest)
    }

    /**
     * Returns true only when an interstitial was loaded and shown. Otherwise it returns false and
     * shows nothing.
     */
    override fun popupNow(): Boolean {
        if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
            return true
        }

        return false
    }

    companion object {
        /**
         * Shared by all activities and built with the application context, so it keeps no activity
         * alive.
         */
        private var mInterstitialAd: InterstitialAd? = null

        private fun loadAds(context: Context) {
            // For purchased users no interstitial is ever created, so popupNow stays false.
            if (AppUtils.isPurchased(context)) {
                return
            }
            if (mInterstitialAd == null) {
                mInterstitialAd = InterstitialAd(context.applicationContext)
                mInterstitialAd!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                mInterstitialAd!!.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        val adRequest = AdRequest.Builder().build()
                        mInterstitialAd!!.loadAd(adRequest)
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        // Code to be executed when an ad request fails.
                    }
                }
            }
            if (!mInterstitialAd!!.isLoading && !mInterstitialAd!!.isLoaded) {
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd!!.loadAd(adRequest)
            }
        }
    }
}
