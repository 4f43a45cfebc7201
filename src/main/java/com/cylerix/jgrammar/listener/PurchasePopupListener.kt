/*
 * Callbacks for a purchase popup's three choices: buy, keep ads, dismiss.
 */
package com.cylerix.jgrammar.listener

interface PurchasePopupListener {
    fun purchase()

    fun continueWithAds()

    fun dismiss()
}
