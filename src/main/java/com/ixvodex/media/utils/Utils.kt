/*
 * Passes a Java Runnable on to backgroundExecutor to run.
 */
package com.ixvodex.media.utils

/** Entry point for Java callers that hand over a Runnable. */
object Utils {

    fun asyn(r: Runnable) {
        backgroundExecutor.execute(r)
    }
}
