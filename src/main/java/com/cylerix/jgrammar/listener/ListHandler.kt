/*
 * Callback telling a listener whether a list is empty.
 */
package com.cylerix.jgrammar.listener

interface ListHandler {
    fun onEmpty(isEmpty: Boolean)
}
