// Stand-in for the inline-completion host's streaming utilities, which can't be had here.
package com.intellij.ml.inline.completion.utils

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

object CompletionStreamingUtils {
    /** The same items as [flow]; collecting it a second time fails. */
    fun <T> assertCollectedOnce(flow: Flow<T>): Flow<T> {
        val collected = AtomicBoolean()
        return flow {
            check(collected.compareAndSet(false, true)) { "The completion stream was collected twice" }
            emitAll(flow)
        }
    }
}
