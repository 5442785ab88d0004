// Stand-in for the rest of the assistant plug-in (its model profiles), which can't be had here.
package com.intellij.ml.llm.core.models

data class LlmTaskId(val id: String)

data class LlmProfileId(val id: String)

/** The tasks and completion profiles the assistant's account offers; the host fills them in. */
class LlmProfileService {
    val tasks = mutableListOf<LlmTaskId>()
    val completionProfiles = mutableListOf<LlmProfileId>()

    fun getAvailableTasks(): List<LlmTaskId> = tasks.toList()

    fun getAvailableCompletionProfiles(): List<LlmProfileId> = completionProfiles.toList()
}
