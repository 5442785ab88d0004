package com.intellij.ml.llm.completion.cloud.client.mainEditor

import cloud.ellaza.ml.mellum.client.infrastructure.RequestHeaders
import com.intellij.ml.llm.activation.facade.LlmProtocolAuth
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Caches a single [JbaiMellumClient] keyed on server URL, auth mode and token; a request with a
 * different key closes the cached client and creates a new one.
 *
 * Returns null when the protocol-auth context carries no usable credential.
 */
internal object JbaiMellumClientProvider {
  private val mutex = Mutex()
  private var client: Pair<String, JbaiMellumClient>? = null

  suspend fun get(authContext: LlmProtocolAuth, serverUrl: String): MellumTransport? {
    val isServiceAuth = authContext.baseUrl.trimEnd('/').endsWith("/service/v5")
    val token = if (isServiceAuth) {
      // In service mode a bearer token is preferred, with a non-blank JWT used as a fallback.
      authContext.authHeaders["Authorization"]?.authorizationToken()
        ?: authContext.authHeaders[RequestHeaders.GRAZIE_AUTHENTICATE_JWT]?.takeIf { it.isNotBlank() }
    } else {
      authContext.authHeaders[RequestHeaders.GRAZIE_AUTHENTICATE_JWT]?.takeIf { it.isNotBlank() }
    } ?: return null

    // The token is part of the key, so a rotated token replaces the client.
    val cacheKey = "$serverUrl:$isServiceAuth:$token"
    return mutex.withLock {
      client?.let {
        if (it.first == cacheKey) return@withLock it.second
      }
      // Only one client is kept; the old one is closed while the lock is held, before its
      // replacement is created.
      client?.second?.close()
      JbaiMellumClient(serverUrl, token, isServiceAuth).also { newClient ->
        client = cacheKey to newClient
      }
    }
  }
}
