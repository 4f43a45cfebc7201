/*
 * Callback pair reporting an asynchronous task's success or failure, with an untyped result.
 */
package com.cylerix.jgrammar.listener

interface AsyntaskHandler {
    fun onSuccess(result:Any)
    fun onFail(result:Any)
}
