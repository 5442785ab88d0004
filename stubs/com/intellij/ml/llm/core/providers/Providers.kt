// Stand-in for the rest of the assistant plug-in (local mode and custom model settings), which can't be had here.
package com.intellij.ml.llm.core.providers

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Whether the assistant runs on local models; the host sets it. */
object LlmLocalModeManager {
    @Volatile
    var localMode: Boolean = false

    fun isLocalMode(): Boolean = localMode
}

/** The user's custom model settings; every change is told through the settings-updated flow. */
class LlmCustomModelsSettingsManager {
    private val updates = MutableSharedFlow<Unit>(extraBufferCapacity = 16)

    var customModels: List<String> = emptyList()
        set(value) {
            field = value
            updates.tryEmit(Unit)
        }

    fun getSettingsUpdatedFlow(): SharedFlow<Unit> = updates
}
