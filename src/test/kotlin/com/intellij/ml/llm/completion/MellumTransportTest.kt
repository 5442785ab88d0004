/*
 * Checks JbaiMellumClientProvider.get, which takes an LlmProtocolAuth (a base URL and headers) and
 * the server URL. Given a usable credential, it returns a client that streams completions from the
 * service or the user route, chosen by the base URL. Clients are cached per key, and without a
 * usable credential get returns null. `firstLine` runs `sample` through the returned client and
 * reads the first frame's completion.
 */
package com.intellij.ml.llm.completion

import cloud.ellaza.ml.mellum.client.model.FirstLine
import cloud.ellaza.sample
import com.intellij.ml.llm.activation.facade.LlmProtocolAuth
import com.intellij.ml.llm.completion.cloud.client.mainEditor.JbaiMellumClientProvider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import standin.completion.CompletionServer

class MellumTransportTest {
    private val service = "https://host/service/v5/"
    private val user = "https://host/user/v5"

    @Test
    fun `the provider streams with service or user auth, caches per key and needs a credential`() = runBlocking<Unit> {
        CompletionServer().use { server ->
            suspend fun get(baseUrl: String, vararg headers: Pair<String, String>) =
                JbaiMellumClientProvider.get(LlmProtocolAuth(baseUrl, mapOf(*headers)), server.url)
            suspend fun firstLine(baseUrl: String, vararg headers: Pair<String, String>) =
                (get(baseUrl, *headers)!!.complete { sample() }.toList().first() as FirstLine).completion

            // The server's service route takes only a bearer token, its user route only the JWT header.
            assertEquals(")", firstLine(service, "Authorization" to "Bearer token"))
            // The user route is reached with the JWT header alongside a bearer token.
            assertEquals(")", firstLine(user, "Grazie-Authenticate-JWT" to "jwt", "Authorization" to "Bearer token"))
            // A Basic Authorization header together with the JWT is still expected to complete on
            // the service route.
            assertEquals(")", firstLine(service, "Authorization" to "Basic abc", "Grazie-Authenticate-JWT" to "jwt"))

            val cached = get(service, "Authorization" to "Bearer one")
            // The same headers give back the same client, while a different token makes a new one.
            assertSame(cached, get(service, "Authorization" to "Bearer one"))
            assertNotSame(cached, get(service, "Authorization" to "Bearer two"))

            // A bearer token and a JWT that are only blanks count as no credential.
            assertNull(get(service, "Authorization" to "Bearer  ", "Grazie-Authenticate-JWT" to " "))
            // On the user route, a bearer token alone gives no client.
            assertNull(get(user, "Authorization" to "Bearer token"))
        }
    }
}
