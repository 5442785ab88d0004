/*
 * Checks how failed completion streams surface to callers. An error status becomes a
 * JcpClientException that carries the response, and its body is decoded only where the call passes
 * an errorTypeMapping. A request timeout reaches the caller as HttpRequestTimeoutException. The
 * `stream` helper drives aiSse directly against the service route with a raw body, so a test can
 * send JSON that the typed API would never build. `builder` supplies the server URL and the bearer
 * credential, which the tests then empty or extend.
 */
package cloud.ellaza

import cloud.ellaza.ml.mellum.client.CompletionApi
import cloud.ellaza.ml.mellum.client.CompletionOldApi
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4
import cloud.ellaza.ml.mellum.client.model.RequestValidationError
import cloud.ellaza.sdk.http.runtime.client.auth.HttpBearerAuth
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.BodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.JcpClientException
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.sse.aiSse
import com.sun.net.httpserver.HttpServer
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.timeout
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.completion.CompletionServer

class StreamErrorsTest {
    /**
     * Each call makes a new builder, so the changes a test makes with apply (emptied credentials,
     * a timeout plug-in) stay local to that test.
     */
    private fun builder(serverUrl: String) =
        CompletionOldApi.Builder(serverUrl, "", false).apply { credentials = mapOf("AiPlatformToken" to HttpBearerAuth("token")) }

    /** Streams from the service route with [body] as the raw request body, errors decoded as RequestValidationError. */
    private suspend fun stream(builder: ApiClientBuilder, body: String, timeouts: HttpTimeoutConfig.() -> Unit = {}) = createHttpClient(builder).use { client ->
        client.aiSse<CodeCompleteApiResponseV4>(
            request = {
                method = HttpMethod.Post
                url(builder.serverUrl + "/service/v5/complete/v4")
                setBody(TextContent(body, ContentType.Application.Json))
                timeout(timeouts)
                attributes.put(cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey, listOf("AiPlatformToken"))
            },
            errorTypeMapping = { BodyProvider { it.body<RequestValidationError>() } },
        ) { events.collect {} }
    }

    @Test
    fun `an error status becomes JcpClientException with its body decoded where a mapping is given`() = runBlocking<Unit> {
        CompletionServer().use { server ->
            val missing = assertThrows<JcpClientException> {
                // CompletionApi is built with an empty configuration and so holds no credentials.
                // The call is expected to fail with 401, and on this path the exception's body
                // stays null.
                runBlocking { CompletionApi(server.url) {}.use { it.completeV4({ sample() }) {} } }
            }
            assertEquals(401, missing.response.status.value)
            assertNull(missing.body)

            val unauthorized = assertThrows<JcpClientException> {
                // The credentials are emptied while the request still names AiPlatformToken as
                // required, so the test expects a 401. Here the mapping decodes the error body,
                // and its status field repeats 401.
                runBlocking { stream(builder(server.url).apply { credentials = emptyMap() }, "{}") }
            }
            assertEquals(401, (unauthorized.body as RequestValidationError).status)

            // `{"prefix":1}` puts a number where the prefix goes and leaves out the other fields.
            // The server is expected to answer 422 with exactly one error, whose pointer is "/".
            val invalid = assertThrows<JcpClientException> { runBlocking { stream(builder(server.url), """{"prefix":1}""") } }
            assertEquals(422, invalid.response.status.value)
            assertEquals("/", (invalid.body as RequestValidationError).errors!!.single().pointer)
        }
    }

    @Test
    fun `a timeout is rethrown as itself`() = runBlocking<Unit> {
        // Port 0 lets the system pick a free port, which is read back from silent.address.
        val silent = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler sleeps for 3 seconds before closing, so no response can arrive within the
        // 200 ms request timeout set below.
        silent.createContext("/") { Thread.sleep(3_000); it.close() }
        silent.start()
        try {
            val slow = builder("http://127.0.0.1:${silent.address.port}").apply {
                // HttpTimeout is installed through httpClientConfig, which the `timeout` call
                // inside `stream` needs.
                httpClientConfig = { it.install(HttpTimeout) }
            }
            // HttpTimeout leaves SSE calls without a request timeout unless the request sets one.
            assertThrows<HttpRequestTimeoutException> { runBlocking { stream(slow, "{}") { requestTimeoutMillis = 200 } } }
        } finally {
            // The server is stopped in finally, so it also goes down when the assertion fails.
            silent.stop(0)
        }
    }
}
