/*
 * Checks which closes end the shared HTTP client: closing the facades of ApiClients leaves it
 * serving a streamed call, while closing ApiClients or a standalone client ends it. A
 * configuration hook captures the HTTP client that each builder makes.
 */
package cloud.ellaza

import cloud.ellaza.ml.mellum.client.ApiClients
import cloud.ellaza.ml.mellum.client.CompletionApi
import cloud.ellaza.ml.mellum.client.CompletionOldApi
import cloud.ellaza.sdk.http.runtime.client.auth.HttpBearerAuth
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import io.ktor.client.HttpClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.completion.CompletionServer

class ClientLifecycleTest {
    /** Gives the builder's credentials and returns a way to see the HTTP client that it made. */
    private fun ApiClientBuilder.watch(): () -> HttpClient {
        var client: HttpClient? = null
        credentials = mapOf("AiPlatformToken" to HttpBearerAuth("token"), "JcpBearerJwt" to HttpBearerAuth("jwt"))
        // Installing a plugin named watch runs its block with the client being built, so the
        // captured value is that client; reading it before the client exists fails on the null
        // check.
        httpClientConfig = { it.install("watch") { client = this } }
        return { client!! }
    }

    /** Whether the client ends: a closed client's job completes once its last call is done. */
    private suspend fun HttpClient.ends(): Boolean {
        val job = coroutineContext[Job]!!
        // Waits at most five seconds for the client's job to complete; a timeout yields null, and
        // so false.
        return withTimeoutOrNull(5_000) { job.join() } != null
    }

    @Test
    fun `a facade leaves the shared client open, ApiClients and a standalone client close theirs`() = runBlocking<Unit> {
        CompletionServer().use { server ->
            lateinit var shared: () -> HttpClient
            val clients = ApiClients(server.url) { shared = watch() }
            clients.completionOldClient.close()
            clients.completionClient.close()
            assertTrue(shared().isActive)
            var texts = emptyList<String>()
            // A streamed call made after both facades were closed shows that the shared client
            // still works.
            clients.completionOldClient.serviceV5CompleteV4({ sample() }) { texts = it.texts() }
            assertEquals(listOf(")", "\n}", "eos_token"), texts)
            clients.close()
            assertTrue(shared().ends())

            lateinit var old: () -> HttpClient
            CompletionOldApi(server.url) { old = watch() }.close()
            assertTrue(old().ends())
            lateinit var api: () -> HttpClient
            CompletionApi(server.url) { api = watch() }.close()
            assertTrue(api().ends())
        }
    }
}
