// Stand-in for the chat model library (its chat), which can't be had here.
package ai.grazie.model.llm.chat.v5

class LLMChat(val messages: List<Message>) {
    data class Message(val role: String, val text: String)

    companion object
}
