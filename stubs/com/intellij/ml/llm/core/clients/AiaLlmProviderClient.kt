// Stand-in for the rest of the assistant plug-in (its chat client) and the chat server, which can't be had here.
package com.intellij.ml.llm.core.clients

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3
import cloud.ellaza.ml.mellum.client.model.FirstLine
import cloud.ellaza.ml.mellum.client.model.Rest
import cloud.ellaza.ml.mellum.client.model.UseControl
import com.intellij.ml.llm.grazie.adapters.LLMChatPrivacySafe
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import standin.completion.CompletionServer

/**
 * The chat server's client. Its answer to a chat is computed from the messages: the closing of the brackets
 * that the last message leaves open, as the completion server stand-in computes it, streamed a piece a line.
 */
class AiaLlmProviderClient {
    fun sendChatRequest(project: Project, promptId: LLMPromptID, chat: LLMChatPrivacySafe, attributes: Attributes): Flow<*>? {
        val last = chat.chat.messages.lastOrNull() ?: return null
        val request = CodeCompleteApiRequestV3(last.text, "", "", Int.MAX_VALUE, UseControl.off)
        return CompletionServer.complete(request).mapNotNull { (it as? FirstLine)?.completion ?: (it as? Rest)?.completion }.asFlow()
    }

    companion object {
        private val client = AiaLlmProviderClient()

        fun getClient(): AiaLlmProviderClient = client
    }
}
