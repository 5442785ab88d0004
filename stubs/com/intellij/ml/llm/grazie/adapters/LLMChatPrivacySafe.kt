// Stand-in for the rest of the assistant plug-in (its privacy-safe chat adapter), which can't be had here.
package com.intellij.ml.llm.grazie.adapters

import ai.grazie.model.llm.chat.v5.LLMChat
import com.intellij.ml.llm.privacy.PrivacySafeString

/** A chat whose messages all passed the privacy checks. */
class LLMChatPrivacySafe(val chat: LLMChat)

class LLMChatPrivacySafeBuilder {
    private val messages = mutableListOf<LLMChat.Message>()

    fun system(text: PrivacySafeString) {
        messages += LLMChat.Message("system", text.unwrap())
    }

    fun user(text: PrivacySafeString) {
        messages += LLMChat.Message("user", text.unwrap())
    }

    fun build(): LLMChatPrivacySafe = LLMChatPrivacySafe(LLMChat(messages.toList()))
}

fun LLMChat.Companion.buildPrivacySafe(block: LLMChatPrivacySafeBuilder.() -> Unit): LLMChatPrivacySafe =
    LLMChatPrivacySafeBuilder().apply(block).build()
