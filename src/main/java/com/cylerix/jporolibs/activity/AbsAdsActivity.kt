/*
 * Decides when a subclass may show a popup ad or a suggestion, using timestamps and a skip counter
 * kept in the companion object, so every activity of this type shares one set of limits. onResume
 * asks for a suggestion and onDestroy asks for a popup. Subclasses turn each kind on with
 * isSuggest and isPopupAds, and popupNow does the actual showing. Buyers, and any run with
 * isIgnoredPopup set, get neither.
 */
package com.cylerix.jporolibs.activity

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.jporolibs.util.AppUtils

abstract class AbsAdsActivity : PurchaseActivity() {
    companion object {
        /**
         * Number of coming unforced popup calls to skip; set to 5 after each popup, then lowered
         * by one per skipped call.
         */
        private var action = 0
        private var isShowRating = false
        var isIgnoredPopup = false
        private var lastSuggestDate = 0L
        private var lastPopupAds = 0L
    }

    private var ratingDialog: MaterialDialog? = null

    abstract fun isSuggest(): Boolean
    abstract fun isPopupAds(): Boolean
    abstract fun popupNow(): Boolean

    override fun onDestroy() {
        showPopupAds(false, true)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        showSuggest(false, false)
    }

    fun showPopupAds(isForced: Boolean, isInActivityDestroyed: Boolean = false): Boolean {
        if (!isPopupAds() && !isForced) return false
        if (action != 0 && !isForced) {
            action--
            return false
        }
        // On destroy a popup is tried only if a suggestion ran in the last 300000 ms.
        if (isInActivityDestroyed && System.currentTimeMillis() - lastSuggestDate >= 300000) return false

        if (!AppUtils.isPurchased(this) && !isIgnoredPopup) {
            if (System.currentTimeMillis() - lastSuggestDate < 45 * 1000) return false
            // Unforced popups need 60 s since the last one, forced ones 45 s; after 50 s only a
            // forced call gets past.
            if (System.currentTimeMillis() - lastPopupAds < if (!isForced) 60 * 1000 else 45 * 1000) return false
            if (popupNow()) {
                lastPopupAds = System.currentTimeMillis()
                // Set only when popupNow reports success, so a popup that fails to show starts
                // neither cooldown.
                action = 5
                return true
            }
        }
        return false
    }

    fun showSuggest(isBackPressed: Boolean, isForced: Boolean, view: View? = null): Boolean {
        if (!isSuggest() && !isForced) return false

        if (!AppUtils.isPurchased(this) && !isIgnoredPopup) {
            if (System.currentTimeMillis() - lastSuggestDate < 300000) return false
            if (System.currentTimeMillis() - lastPopupAds < 45 * 1000) return false
            // The purchase request is still shown on back press, but the call then goes on to
            // suggest; it never moves lastSuggestDate.
            if (view != null && SuggestionController.showPurhcaseRequest(this, view) && !isBackPressed) return true
            if (SuggestionController.suggest(this, isBackPressed)) {
                lastSuggestDate = System.currentTimeMillis()
                return true
            }
        }
        return false
    }
}
