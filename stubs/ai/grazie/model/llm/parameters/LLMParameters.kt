// Stand-in for the chat model library (its model parameters), which can't be had here.
package ai.grazie.model.llm.parameters

import ai.grazie.utils.attributes.Attributes

object LLMParameters {
    val temperature = Attributes.Key("temperature")
}
