// Stand-in for the Braze SDK's logger.
package com.braze.support

object BrazeLogger {
    enum class Priority { V, D }

    /**
     * This stub ignores throwable, unlike the Braze logger, which logs it.
     */
    fun Any.brazelog(priority: Priority = Priority.D, throwable: Throwable? = null, message: () -> String) =
        println("$priority ${message()}")
}
