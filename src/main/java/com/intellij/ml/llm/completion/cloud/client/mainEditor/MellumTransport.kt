package com.intellij.ml.llm.completion.cloud.client.mainEditor

import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4
import kotlinx.coroutines.flow.Flow

/**
 * Streams completions from the Mellum service; [close] releases the connection.
 */
interface MellumTransport {
  /**
   * The lambda fills the request, and the flow yields the response frames.
   */
  fun complete(request: CodeCompleteApiRequestV3.Builder.() -> Unit): Flow<CodeCompleteApiResponseV4>

  fun close()
}

/**
 * The token of a `Bearer <token>` header value; null for another scheme or a blank token.
 */
internal fun String.authorizationToken(): String? =
  takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring("Bearer ".length)?.trim()?.takeIf { it.isNotEmpty() }
