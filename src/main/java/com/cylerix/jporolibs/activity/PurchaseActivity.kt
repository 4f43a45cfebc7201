/*
 * Wraps a BillingProcessor for one in-app product whose ID and license key the subclass provides.
 * The processor is built in onCreate only when a license key is given, purchase starts the buy
 * flow, and onActivityResult passes the result back to it. A finished purchase and an
 * already-owned error both end in the purchased hook, which subclasses override.
 */
package com.cylerix.jporolibs.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails

abstract class PurchaseActivity : AppCompatActivity(), BillingProcessor.IBillingHandler {
    private var bp: BillingProcessor? = null

    open fun getPurchaseID(): String? = null
    open fun getPurchaseLicenseKey(): String? = null

    open fun purchased() {

    }

    fun purchase() {
        if (getPurchaseID() != null) {
            // Runs only after onCreate has built bp, which needs a license key.
            bp!!.purchase(this, getPurchaseID())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!bp!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBillingInitialized() {

    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        // 7: the item is already owned
        if (errorCode == 7) {
            purchased()
            return
        }

        // Code 1 and errors without a Throwable show no toast; any other error shows its code and
        // message, posted to the UI thread.
        if (errorCode != 1 && error != null) this.runOnUiThread {
            Toast.makeText(
                applicationContext,
                "error-$errorCode : ${error.message}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        purchased()
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getPurchaseLicenseKey() != null) {
            bp = BillingProcessor(this, getPurchaseLicenseKey(), this)
        }
    }
}
