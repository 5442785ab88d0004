/*
 * Sends cloud completion prompts as chat requests and streams the text back. toCompletionChat
 * turns optional system and user messages into a privacy-safe chat, which callers carry in a
 * CloudPrompt. sendChat then posts that chat through the provider client under the given prompt id
 * and returns the streamed strings.
 */
package com.intellij.ml.llm.completion.impl

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import com.intellij.ml.inline.completion.api.CloudCompletionViaChatNetworkAPI
import com.intellij.ml.inline.completion.api.CloudPrompt
import com.intellij.ml.inline.completion.api.LlmPromptIdEx
import com.intellij.ml.inline.completion.api.PStringEx
import com.intellij.ml.inline.completion.utils.CompletionStreamingUtils
import com.intellij.ml.llm.completion.cloud.client.to
import com.intellij.ml.llm.core.clients.AiaLlmProviderClient
import com.intellij.ml.llm.grazie.adapters.LLMChatPrivacySafe
import com.intellij.ml.llm.grazie.adapters.buildPrivacySafe
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance

object CloudCompletionViaChatNetworkImpl : CloudCompletionViaChatNetworkAPI<LLMChatPrivacySafe, CloudPrompt<LLMChatPrivacySafe>> {
  override fun toCompletionChat(system: PStringEx?, user: PStringEx?): LLMChatPrivacySafe {
    return LLMChat.buildPrivacySafe {
      // Either message may be null and is then left out, so two nulls give a chat with no
      // messages.
      system?.let { system(it.to()) }
      user?.let { user(it.to()) }
    }
  }

  override suspend fun sendChat(project: Project, promptId: LlmPromptIdEx, message: CloudPrompt<LLMChatPrivacySafe>): Flow<String> {
    // Temperature is fixed at 0.0, so the model favours its most likely output and repeated
    // requests for the same context tend to give the same completion.
    val modelStreaming = AiaLlmProviderClient.getClient().sendChatRequest(
      project,
      LLMPromptID(promptId.id),
      message.toChatMessage(),
      attributes = Attributes().put(LLMParameters.temperature, Attributes.Value.Double(0.0)),
    )

    // A null stream from the client becomes an empty flow; otherwise the stream is wrapped by
    // assertCollectedOnce and every element that is not a String is dropped.
    return modelStreaming?.let { CompletionStreamingUtils.assertCollectedOnce(it) }?.filterIsInstance<String>() ?: emptyFlow()
  }
}
