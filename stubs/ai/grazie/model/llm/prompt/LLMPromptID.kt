// Stand-in for the chat model library (its prompt ids), which can't be had here.
package ai.grazie.model.llm.prompt

data class LLMPromptID(val id: String)
