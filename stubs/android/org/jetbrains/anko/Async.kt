// Stand-in for Anko's async helpers (org.jetbrains.anko), which no registry serves.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Receiver of a doAsync block. It holds only a weak reference, so names used inside the block
 * resolve against the caller's class.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    // Daemon threads, so an idle pool never keeps the process alive.
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs the task on a background thread. An exception thrown by the task is printed, not rethrown.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(WeakReference(this))
    executor.execute {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/**
 * Posts f to the main thread with the doAsync receiver; skipped if the receiver was collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    mainHandler.post {
        val receiver = weakRef.get()
        if (receiver != null) {
            f(receiver)
        }
    }
}

/**
 * Runs f at once when called on the main thread, otherwise posts it there.
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f()
    } else {
        mainHandler.post { f() }
    }
}
