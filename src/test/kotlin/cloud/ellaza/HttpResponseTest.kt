/*
 * Runs one authorized and one unauthorized POST against the local completion server, through a
 * client from createHttpClient, and checks the HttpResponse wrapper. It covers status, headers,
 * request path, unwrap on success, the shortened Authorization value in debugPresentation, and the
 * JcpClientException thrown on an error status with its body decoded through the given mapping.
 */
package cloud.ellaza

import cloud.ellaza.ml.mellum.client.CompletionOldApi
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3
import cloud.ellaza.ml.mellum.client.model.RequestValidationError
import cloud.ellaza.sdk.http.runtime.client.auth.HttpBearerAuth
import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.BodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.JcpClientException
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import cloud.ellaza.sdk.http.runtime.client.util.debugPresentation
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.completion.CompletionServer

class HttpResponseTest {
    @Test
    fun `the wrapper reads status, headers and body, and unwraps success and error statuses`() = runBlocking<Unit> {
        CompletionServer().use { server ->
            val builder = CompletionOldApi.Builder(server.url, "", false).apply {
                credentials = mapOf("AiPlatformToken" to HttpBearerAuth("a-token-of-thirty-characters"))
            }
            createHttpClient(builder).use { client ->
                suspend fun call(vararg credentials: String) = client.post(server.url + "/service/v5/complete/v4") {
                    setHeadersAndRequestBody(HttpMethod.Post, emptyMap(), CodeCompleteApiRequestV3 { sample() }, typeInfo<CodeCompleteApiRequestV3>())
                    attributes.put(requiredAuthKey, credentials.toList())
                }
                val ok = HttpResponse(call("AiPlatformToken"), BodyProvider { it.bodyAsText() })
                assertEquals(200, ok.status)
                assertEquals(listOf("text/event-stream"), ok.headers["Content-Type"])
                assertEquals("/service/v5/complete/v4", ok.requestPath)
                assertTrue(ok.unwrap().endsWith("data: end\n\n"))
                // Expects the value cut after "Bearer a-token-of-th", twenty characters, followed
                // by an ellipsis, so the rest of the token never appears.
                assertTrue("Authorization=Bearer a-token-of-th…, " in ok.debugPresentation, ok.debugPresentation)

                val denied = HttpResponse(call(), BodyProvider { it.body<CodeCompleteApiRequestV3>() })
                val error = assertThrows<JcpClientException> {
                    // unwrap is a suspend call, so it runs in a nested runBlocking inside
                    // assertThrows; the mapping decodes the error body as RequestValidationError.
                    runBlocking { denied.unwrap { BodyProvider { it.body<RequestValidationError>() } } }
                }
                assertEquals("Unauthorized", (error.body as RequestValidationError).title)
                // Reading the body of the error response throws as well.
                assertThrows<JcpClientException> { runBlocking { denied.body() } }
            }
        }
    }
}
