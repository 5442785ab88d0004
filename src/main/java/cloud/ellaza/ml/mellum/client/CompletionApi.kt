/*
 * Streams code completions from the Mellum server as Server-Sent Events. The Builder gathers
 * credentials, engine and config, splits the server URL into a base URL and a path prefix, and
 * creates an HTTP client that this instance then owns. ApiClients instead passes in its shared
 * client with managesClient false. completeV4 sends a POST with a JSON body, tags the request with
 * its path template and required auth scheme, and hands the open stream session to the caller's
 * block. close releases the HTTP client only when this instance owns it.
 */
package cloud.ellaza.ml.mellum.client

import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3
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
import cloud.ellaza.sdk.json.defaultKotlinxJson
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo

class CompletionApi(
    private val baseUrl: String,
    private val apiPathPrefix: String,
    private val httpClient: HttpClient,
    private val managesClient: Boolean
) : ApiClientMarker {

    class Builder internal constructor(override val serverUrl: String, private val gatewayPrefix: String, private val appendGatewayPrefix: Boolean) :
        ApiClientBuilder {
        override var credentials: Map<String, Authentication>? = null
        override var httpClientEngine: HttpClientEngine? = null
        override var httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null

        internal fun build(): CompletionApi {
            // The gateway prefix is passed only when appendGatewayPrefix is true. The returned
            // apiPathPrefix is never used to build request URLs; it only feeds the path-template
            // attribute in completeV4.
            val (baseUrl, apiPathPrefix) = prepareUrl(serverUrl, if (appendGatewayPrefix) this.gatewayPrefix else "")
            // managesClient is true here because this builder created the client, so close() on
            // the result shuts the client down.
            return CompletionApi(baseUrl, apiPathPrefix, createHttpClient(this), managesClient = true)
        }
    }

    /**
     * Open `/api/complete/v4` as a Server-Sent Events stream of
     * [cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4] frames and pass the session to [block].
     */
    suspend fun completeV4(codeCompleteApiRequestV3: CodeCompleteApiRequestV3, block: suspend (cloud.ellaza.sdk.http.runtime.client.sse.JcpAiSseSession<cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4>) -> Unit) {

        val localVariableBody = codeCompleteApiRequestV3
        // Query and header maps stay empty; nothing is added before they are passed to the URL and
        // header helpers.
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, List<String>>()
        
        val localVariablePath = "/api/complete/v4"
        
        val localVariableMethod = HttpMethod.parse("POST")
        
        
        val client = httpClient

        // The typeInfo for CodeCompleteApiResponseV4 tells the SSE helper how to decode each event
        // with defaultKotlinxJson. The session is passed to block rather than returned.
        client.aiSseWithType<cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4>(
            eventType = typeInfo<cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4>(),
            request = {
            this.method = localVariableMethod
            
            this.url {
                // The URL is built from baseUrl and the literal path only; apiPathPrefix is
                // recorded separately in the requestPathTemplateKey attribute below.
                buildRequestUrlUnsafe(baseUrl, localVariablePath, localVariableQuery)
            }
            
            setHeadersAndRequestBody(localVariableMethod, localVariableHeaders, localVariableBody, typeInfo<cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3>())
            attributes.put(requestPathTemplateKey, this@CompletionApi.apiPathPrefix + "/api/complete/v4")
            attributes.put(requiredAuthKey, listOf("JcpBearerJwt"))
            
        }, json = defaultKotlinxJson, errorTypeMapping = null, block = block)
    }

    /**
     * Open `/api/complete/v4` as a Server-Sent Events stream of
     * [cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4] frames and pass the session to [block].
     */
    suspend fun completeV4(buildRequest: CodeCompleteApiRequestV3.Builder.() -> Unit, block: suspend (cloud.ellaza.sdk.http.runtime.client.sse.JcpAiSseSession<cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4>) -> Unit) {
        // This overload builds the request from the DSL and then delegates, so both overloads send
        // the same request.
        completeV4(
            codeCompleteApiRequestV3 = CodeCompleteApiRequestV3(buildRequest),
            block = block,
        )
    }

    /**
     * On a client borrowed from ApiClients this is a no-op; the shared client is closed through
     * ApiClients.close instead.
     */
    override fun close() {
        // Only a client created by this instance's own builder is closed here
        if (managesClient) {
            httpClient.close()
        }
    }
}

/**
 * Create an [CompletionApi] instance.
 *
 * @param serverUrl The URL of the Mellum server to connect to.
 * @param appendGatewayPrefix Set it to `true` if it has to use the JB Gateway URL prefix.
 *
 * Example:
 *
 *     val httpClient = CompletionApi { ... }
 *
 *     // to close the client, call httpClient.close() later
 */
fun CompletionApi(serverUrl: String = "http://localhost", appendGatewayPrefix: Boolean = false, block: CompletionApi.Builder.() -> Unit): CompletionApi =
    CompletionApi.Builder(serverUrl, "", appendGatewayPrefix).apply(block).build()
