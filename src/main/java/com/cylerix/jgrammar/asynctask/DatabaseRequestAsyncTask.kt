/*
 * Declares an empty class that has no members or behavior.
 */
package com.cylerix.jgrammar.asynctask

class DatabaseRequestAsyncTask {

}
