/*
 * Streams code-completion results as server-sent events from one POST endpoint through a Ktor
 * HttpClient. The nested Builder takes the server URL, credentials, engine and client config,
 * splits the URL into a base URL and an API path prefix, and creates a client that the new API
 * owns. Each completion call sends the request as the body and passes a session typed to
 * CodeCompleteApiResponseV4 to the caller's block. close() shuts the HttpClient only when this
 * instance owns it.
 */
package cloud.ellaza.ml.mellum.client

import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4
import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.buildRequestUrlUnsafe
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.infrastructure.prepareUrl
import cloud.ellaza.sdk.http.runtime.client.infrastructure.requestPathTemplateKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import cloud.ellaza.sdk.http.runtime.client.sse.aiSseWithType
import cloud.ellaza.sdk.http.runtime.client.sse.JcpAiSseSession
import cloud.ellaza.sdk.json.defaultKotlinxJson

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

/**
 * managesClient tells close() whether the HttpClient belongs to this instance; a client passed in
 * with false is left for its owner to close.
 */
class CompletionOldApi(

    private val baseUrl: String,

    private val apiPathPrefix: String,

    private val httpClient: HttpClient,

    private val managesClient: Boolean,

    ) : ApiClientMarker {

    class Builder(
        override val serverUrl: String,
        private val gatewayPrefix: String,
        private val appendGatewayPrefix: Boolean,
    ) : ApiClientBuilder {
        override var credentials: Map<String, Authentication>? = null

        override var httpClientEngine: HttpClientEngine? = null

        override var httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null

        internal fun build(): CompletionOldApi {
            // The gateway prefix reaches prepareUrl only when appendGatewayPrefix is true, and the
            // returned pair becomes the base URL for requests and the prefix for the recorded path
            // template.
            val (baseUrl, apiPathPrefix) = prepareUrl(
                serverUrl,
                if (appendGatewayPrefix) gatewayPrefix else "",
            )
            // The client is created from this builder, so the new API owns it and close() will
            // shut it.
            return CompletionOldApi(
                baseUrl = baseUrl,
                apiPathPrefix = apiPathPrefix,
                httpClient = createHttpClient(this),
                managesClient = true,
            )
        }
    }

    suspend fun serviceV5CompleteV4(
        codeCompleteApiRequestV3: CodeCompleteApiRequestV3,
        block: suspend (JcpAiSseSession<CodeCompleteApiResponseV4>) -> Unit,
    ) {
        val localVariableBody = codeCompleteApiRequestV3
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, List<String>>()
        val localVariablePath = "/service/v5/complete/v4"
        val localVariableMethod = HttpMethod.parse("POST")

        httpClient.aiSseWithType(
            typeInfo<CodeCompleteApiResponseV4>(),
            {
                method = localVariableMethod
                // The request URL is built from baseUrl alone, while the path template recorded
                // below prepends apiPathPrefix.
                url { buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery) }
                setHeadersAndRequestBody(
                    localVariableMethod,
                    localVariableHeaders,
                    localVariableBody,
                    typeInfo<CodeCompleteApiRequestV3>(),
                )
                attributes.put(requestPathTemplateKey, apiPathPrefix + "/service/v5/complete/v4")
                // Marks the request as needing the AiPlatformToken credential.
                attributes.put(requiredAuthKey, listOf("AiPlatformToken"))
            },
            defaultKotlinxJson,
            null,
            block,
        )
    }

    /**
     * Builds the request with the CodeCompleteApiRequestV3 builder block and delegates to the
     * overload above.
     */
    suspend fun serviceV5CompleteV4(
        buildRequest: CodeCompleteApiRequestV3.Builder.() -> Unit,
        block: suspend (JcpAiSseSession<CodeCompleteApiResponseV4>) -> Unit,
    ) {
        serviceV5CompleteV4(
            codeCompleteApiRequestV3 = CodeCompleteApiRequestV3(buildRequest),
            block = block,
        )
    }

    override fun close() {
        if (managesClient) {
            httpClient.close()
        }
    }
}
