/*
 * Answers cloud completion capability queries from the profile service, converting between the
 * completion API's id types and the service's own types with the to() conversions.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.ml.inline.completion.api.CloudCompletionNetworkUtilsAPI
import com.intellij.ml.inline.completion.api.LlmIdEx
import com.intellij.ml.inline.completion.api.TaskIdEx
import com.intellij.ml.llm.completion.cloud.client.to
import com.intellij.ml.llm.core.models.LlmProfileService
import com.intellij.openapi.components.service

object CloudCompletionNetworkUtilsImpl : CloudCompletionNetworkUtilsAPI {
  override suspend fun isSupported(task: TaskIdEx): Boolean {
    // A task counts as supported only when its converted id is among the service's available
    // tasks.
    return service<LlmProfileService>().getAvailableTasks().contains(task.to())
  }

  override suspend fun getAvailableCompletionProfiles(): List<LlmIdEx> {
    return service<LlmProfileService>().getAvailableCompletionProfiles().map { it.to() }
  }
}
