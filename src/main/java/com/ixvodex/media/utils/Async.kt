/*
 * Three helpers for moving work between threads, all built on one shared cached pool and a
 * main-looper Handler. asyn fires and forgets; asynWait blocks the caller until the pool has run
 * the block; uiThread sends a block back to the main thread.
 */
package com.ixvodex.media.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Shared pool for background work; its threads are daemons so they never keep the process alive. */
internal val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "asyn").apply { isDaemon = true }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun onMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/** Runs the block on a background thread and returns at once. */
fun asyn(block: () -> Unit) {
    backgroundExecutor.execute(block)
}

/**
 * Runs the block off the main thread and waits until it has finished. Called from a background
 * thread it simply runs the block there.
 */
fun asynWait(block: () -> Unit) {
    if (!onMainThread()) {
        block()
        return
    }
    // get() blocks the main thread for as long as the block runs, and it rethrows the block's
    // exception wrapped in an ExecutionException.
    backgroundExecutor.submit(Runnable { block() }).get()
}

/** Runs the block on the main thread: at once when already there, otherwise posted to it. */
fun uiThread(block: () -> Unit) {
    if (onMainThread()) {
        block()
    } else {
        mainHandler.post(block)
    }
}
