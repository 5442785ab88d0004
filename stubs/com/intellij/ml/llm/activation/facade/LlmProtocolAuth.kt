// Stand-in for the rest of the assistant plug-in (its protocol authentication), which can't be had here.
package com.intellij.ml.llm.activation.facade

/** Where the completion service is reached, and the headers that sign a request to it. */
class LlmProtocolAuth(val baseUrl: String, val authHeaders: Map<String, String>)
