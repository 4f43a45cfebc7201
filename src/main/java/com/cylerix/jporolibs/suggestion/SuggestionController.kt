/*
 * Drives three dialogs: a list of suggested applications fetched from a server, a store rating
 * prompt and a purchase offer. getSuggest has to run first. It downloads the list on a background
 * thread and replaces the shared apps list, which suggest reads later. Until a download succeeds,
 * suggest shows nothing and returns false. A failed download makes POROConfigs switch endpoint.
 * Each dialog method returns true when it showed a dialog. For the two methods that take
 * isBackPressed, dismissing the dialog also finishes the activity when that flag is set.
 */
package com.cylerix.jporolibs.suggestion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.cylerix.jporolibs.R
import com.cylerix.jporolibs.activity.PurchaseActivity
import com.cylerix.jporolibs.adapter.ApplicationAdapter
import com.cylerix.jporolibs.config.POROConfigs
import com.cylerix.jporolibs.entry.ApplicationEntry
import com.cylerix.jporolibs.util.AppUtils
import java.net.URL
import org.jetbrains.anko.doAsync
import org.json.JSONArray

/**
 * All state sits in the companion object, so every activity in the process shares one apps list.
 */
class SuggestionController {
    companion object {
        /**
         * Filled by getSuggest in the background; empty until the server has answered.
         */
        private var apps = ArrayList<ApplicationEntry>()

        fun getSuggest(context: Context, language: String) {
            context.doAsync {
                // Any exception in the fetch or the parse ends here and leaves apps as it was.
                // Causes include a network error, malformed JSON and an element without a "banner"
                // string.
                try {
                    // The request runs on the doAsync background thread and passes the language as
                    // a query parameter. The body must be a JSON array of objects.
                    val json = JSONArray(URL(POROConfigs.getEndpoint(context) + "/api/v1/mobile/application/?language=" + language).readText())
                    val list = ArrayList<ApplicationEntry>()
                    for (i in 0 until json.length()) {
                        list.add(ApplicationEntry(json.getJSONObject(i).getString("banner")))
                    }
                    // The list is filled separately and then swapped in with one assignment,
                    // rather than being filled in place while suggest may read it. An empty array
                    // leaves apps empty, and suggest then returns false.
                    apps = list
                } catch (e: Exception) {
                    // The other endpoint is tried on the next request.
                    e.printStackTrace()
                    POROConfigs.switchEndpoint()
                }
            }
        }

        /**
         * Shows the suggested applications; false when there is none to show.
         */
        fun suggest(activity: Activity, isBackPressed: Boolean): Boolean {
            // Returns before any dialog is built, so a false result means nothing appeared.
            if (apps.isEmpty()) return false
            // The adapter receives a copy of apps, so a later swap by getSuggest does not change
            // an open dialog. When isBackPressed is true, closing the dialog by any means finishes
            // the activity.
            MaterialDialog.Builder(activity)
                    .title(R.string.title_suggestion)
                    .adapter(ApplicationAdapter(activity, ArrayList(apps)), LinearLayoutManager(activity))
                    .positiveText(R.string.close)
                    .dismissListener { if (isBackPressed) activity.finish() }
                    .show()
            return true
        }

        /**
         * Always shows the dialog and returns true. "Rate now" opens this package's store page
         * through a market URI.
         */
        fun showRating(activity: Activity, isBackPressed: Boolean, isForced: Boolean): Boolean {
            MaterialDialog.Builder(activity)
                    .title(R.string.title_rating)
                    .content(R.string.text_rating)
                    .positiveText(R.string.rate_now)
                    .negativeText(R.string.later)
                    .onPositive { _, _ ->
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                    }
                    .dismissListener { if (isBackPressed) activity.finish() }
                    .show()
            return true
        }

        /**
         * Offers the purchase when the app sells one and it is not bought yet.
         */
        fun showPurhcaseRequest(activity: PurchaseActivity, view: View): Boolean {
            // Returns false with no dialog when the purchased flag is stored or when getPurchaseID
            // returns null. Otherwise it shows the offer, and the purchase button calls
            // activity.purchase().
            if (AppUtils.isPurchased(activity) || activity.getPurchaseID() == null) return false
            MaterialDialog.Builder(activity)
                    .title(R.string.title_purchase)
                    .content(R.string.text_purchase)
                    .positiveText(R.string.purchase)
                    .negativeText(R.string.close)
                    .onPositive { _, _ -> activity.purchase() }
                    .show()
            return true
        }
    }
}
