package com.intellij.ml.llm.completion.cloud.client.mainEditor

import cloud.ellaza.ml.mellum.client.ApiClients
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4
import cloud.ellaza.sdk.http.runtime.client.auth.HttpBearerAuth
import com.intellij.util.net.ssl.CertificateManager
import io.ktor.client.engine.java.Java
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.http.encodedPath
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Mellum completion transport backed by the cloud SDK's [ApiClients].
 *
 * With service auth the token is sent as a bearer token; otherwise it is sent as a Grazie JWT
 * and request paths are rewritten from `/service/v5/` to `/user/v5/`.
 *
 * Lifecycle:
 *  - [complete] streams CodeCompleteApiResponseV4 events.
 *  - [close] releases the underlying API clients.
 */
internal class JbaiMellumClient(
  serverUrl: String,
  token: String,
  serviceAuth: Boolean,
) : MellumTransport {

  /**
   * The credentials key "AiPlatformToken" chooses which of the two auth schemes is applied.
   */
  private val apiClients = ApiClients(serverUrl) {
    credentials = mapOf(
      "AiPlatformToken" to if (serviceAuth) HttpBearerAuth(token) else GrazieJwtAuth(token)
    )
    // The generated client targets /service/v5; user JWT auth needs the /user/v5 path instead.
    if (!serviceAuth) {
      httpClientConfig = { config ->
        config.install("mellum.jbai.path") {
          // Runs in the Before phase, so the path is rewritten before later phases see the URL.
          requestPipeline.intercept(HttpRequestPipeline.Phases.Before) {
            context.url {
              // Only the first path segment pair changes, e.g. "/api/service/v5/complete" becomes
              // "/api/user/v5/complete"; paths without "/service/v5/" pass through unchanged.
              encodedPath = encodedPath.replace("/service/v5/", "/user/v5/")
            }
            proceed()
          }
        }
      }
    }
    // Uses the IDE's SSL context so the certificates it trusts also apply to these calls.
    httpClientEngine = Java.create {
      config { sslContext(CertificateManager.getInstance().sslContext) }
    }
  }

  override fun complete(request: CodeCompleteApiRequestV3.Builder.() -> Unit): Flow<CodeCompleteApiResponseV4> = flow {
    // Forwards the events of the SSE session into this flow.
    apiClients.completionOldClient.serviceV5CompleteV4(request) {
      // Events are emitted only while the session block runs; the session ends when collection
      // finishes or the collector cancels.
      it.events.collect { event -> emit(event) }
    }
  }

  override fun close() {
    apiClients.close()
  }
}
