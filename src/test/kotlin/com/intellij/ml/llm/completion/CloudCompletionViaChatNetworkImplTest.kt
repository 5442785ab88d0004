/*
 * Checks that toCompletionChat turns a system and a user PString into a system message followed by
 * a user message. It also checks that sendChat streams the answer as text pieces, and nothing at
 * all for a chat built from two nulls.
 */
package com.intellij.ml.llm.completion

import com.intellij.ml.inline.completion.api.CloudPrompt
import com.intellij.ml.inline.completion.api.LlmPromptIdEx
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.completion.impl.CloudCompletionViaChatNetworkImpl
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CloudCompletionViaChatNetworkImplTest {
    @Test
    fun `a chat streams the answer's text, a chat without messages nothing`() = runBlocking<Unit> {
        val chat = CloudCompletionViaChatNetworkImpl.toCompletionChat(PString("Complete the code."), PString("fun f() {\n  g("))
        assertEquals(listOf("system" to "Complete the code.", "user" to "fun f() {\n  g("), chat.chat.messages.map { it.role to it.text })
        val project = Project("demo", null)
        val answer = CloudCompletionViaChatNetworkImpl.sendChat(project, LlmPromptIdEx("completion"), CloudPrompt(chat))
        // The answer arrives in two pieces, ")" and "\n}", collected in order.
        assertEquals(listOf(")", "\n}"), answer.toList())

        // With both parts null, sendChat's flow must complete without emitting.
        val empty = CloudCompletionViaChatNetworkImpl.toCompletionChat(null, null)
        assertEquals(emptyList<String>(), CloudCompletionViaChatNetworkImpl.sendChat(project, LlmPromptIdEx("completion"), CloudPrompt(empty)).toList())
    }
}
