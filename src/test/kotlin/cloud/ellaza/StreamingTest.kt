/*
 * Streams completions end to end against CompletionServer through the old API and the new
 * CompletionApi, both standalone and through ApiClients. Two top-level helpers are shared with
 * MellumTransportTest: `sample` fills a request builder, and `texts` flattens a session's frames
 * into strings. The expected lists follow the sample prefix. ")" closes the call left open on the
 * cursor's line, "\n}" closes the function body, and the stop reason comes last.
 */
package cloud.ellaza

import cloud.ellaza.ml.mellum.client.ApiClients
import cloud.ellaza.ml.mellum.client.CompletionApi
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4
import cloud.ellaza.ml.mellum.client.model.FirstLine
import cloud.ellaza.ml.mellum.client.model.Meta
import cloud.ellaza.ml.mellum.client.model.Rest
import cloud.ellaza.ml.mellum.client.model.StopReason
import cloud.ellaza.ml.mellum.client.model.UseControl
import cloud.ellaza.sdk.http.runtime.client.auth.HttpBearerAuth
import cloud.ellaza.sdk.http.runtime.client.sse.JcpAiSseSession
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.completion.CompletionServer

/** A request whose prefix leaves `g(` open on the cursor's line and `{` on the line before. */
fun CodeCompleteApiRequestV3.Builder.sample(max: Int = 64) {
    prefix = "fun f() {\n    g(x"
    suffix = ""
    filepath = "src/F.kt"
    // A small `max` cuts the stream short. With max = 2 the frames are ")" and "\n", and the stop
    // reason is max_tokens.
    maxLength = max
    useControl = UseControl.on
}

/** What a session's events came to: FirstLine and Rest completions, then Meta's stop reason. */
suspend fun JcpAiSseSession<CodeCompleteApiResponseV4>.texts(): List<String> = events.toList().map {
    // Any other frame, such as a filter frame or Unknown, becomes its toString(), so it shows up
    // in a failed comparison instead of being dropped.
    when (it) {
        is FirstLine -> it.completion
        is Rest -> it.completion
        is Meta -> it.stopReason.value
        else -> it.toString()
    }
}

class StreamingTest {
    @Test
    fun `the old API streams the service route's frames and stops at end`() = runBlocking<Unit> {
        CompletionServer().use { server ->
            ApiClients(server.url) { credentials = mapOf("AiPlatformToken" to HttpBearerAuth("token")) }.use { clients ->
                var texts = emptyList<String>()
                clients.completionOldClient.serviceV5CompleteV4({ sample() }) { texts = it.texts() }
                assertEquals(listOf(")", "\n}", "eos_token"), texts)
                clients.completionOldClient.serviceV5CompleteV4(CodeCompleteApiRequestV3 { sample(max = 2) }) { texts = it.texts() }
                assertEquals(listOf(")", "\n", StopReason.max_tokens.value), texts)
            }
        }
    }

    @Test
    fun `completeV4 streams through a standalone client and the ApiClients facade, in both forms`() = runBlocking<Unit> {
        CompletionServer().use { server ->
            val credentials = mapOf("JcpBearerJwt" to HttpBearerAuth("jwt"))
            val results = mutableListOf<List<String>>()
            CompletionApi(server.url) { this.credentials = credentials }.use { api ->
                api.completeV4(CodeCompleteApiRequestV3 { sample(); suffix = ")\n" }) { results += it.texts() }
            }
            ApiClients(server.url) { this.credentials = credentials }.use { clients ->
                clients.completionClient.completeV4({ sample() }) { results += it.texts() }
            }
            // Results are in call order: the standalone client's, then the facade's.
            assertEquals(listOf(listOf("", "\n}", "eos_token"), listOf(")", "\n}", "eos_token")), results)
        }
    }
}
