/*
 * Starts a coroutine on the IO dispatcher that runs a block under a time limit and swallows any
 * exception the block throws.
 */
package com.talbetix.data.extension

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun CoroutineScope.launchIO(
    timeout: Long,
    block: suspend CoroutineScope.() -> Unit
) = launch(Dispatchers.IO) {
    // The timeout is counted in seconds, so a value of 30 allows thirty seconds.
    withTimeout(timeout.toDuration(DurationUnit.SECONDS)) {
        try {
            block()
        } catch (e: Exception) {
            // Failures inside the block are ignored
        }
    }
}
