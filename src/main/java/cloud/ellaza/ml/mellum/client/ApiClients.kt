package cloud.ellaza.ml.mellum.client

import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientBuilder
import cloud.ellaza.sdk.http.runtime.client.infrastructure.ApiClientMarker
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.infrastructure.prepareUrl
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine

/**
 * Umbrella client bundling the Mellum API services.
 *
 * All services share a single underlying [HttpClient], which is closed by [close].
 * Obtain per-service facades via the [completionClient] / [completionOldClient] properties.
 */
class ApiClients private constructor(
    baseUrl: String,
    apiPathPrefix: String,
    private val httpClient: HttpClient
) : ApiClientMarker {

    /** Completion service client sharing this instance's HTTP client. */
    val completionClient: CompletionApi by lazy { CompletionApi(baseUrl, apiPathPrefix, httpClient, managesClient = false) }

    /** Old completion service client sharing this instance's HTTP client. */
    val completionOldClient: CompletionOldApi by lazy { CompletionOldApi(baseUrl, apiPathPrefix, httpClient, managesClient = false) }

    /**
     * Closes the one HTTP client shared by every service facade, so any facade already handed out
     * becomes unusable after this call.
     */
    override fun close() {
        httpClient.close()
    }

    /**
     * Builder fields are read by createHttpClient when build runs, so they only take effect if set
     * inside the factory block.
     */
    class Builder internal constructor(override val serverUrl: String, private val gatewayPrefix: String, private val appendGatewayPrefix: Boolean) :
        ApiClientBuilder {
        override var credentials: Map<String, Authentication>? = null
        override var httpClientEngine: HttpClientEngine? = null
        override var httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null

        internal fun build(): ApiClients {
            // The gateway prefix is applied only when appendGatewayPrefix is true; the factory
            // always passes an empty gatewayPrefix, so both branches hand prepareUrl an empty
            // string.
            val (baseUrl, apiPathPrefix) = prepareUrl(serverUrl, if (appendGatewayPrefix) this.gatewayPrefix else "")
            // The client created here is owned by ApiClients; facades get managesClient = false so
            // closing one of them leaves it open.
            return ApiClients(baseUrl, apiPathPrefix, createHttpClient(this))
        }
    }
}

/**
 * Create an [ApiClients] instance.
 *
 * @param serverUrl The URL of the Mellum server to connect to.
 * @param appendGatewayPrefix Set it to `true` if it has to use the JB Gateway URL prefix.
 *
 * Example:
 *
 *     val httpClient = ApiClients { ... }
 *
 *     // to close the client, call httpClient.close() later
 */
fun ApiClients(serverUrl: String = "http://localhost", appendGatewayPrefix: Boolean = false, block: ApiClients.Builder.() -> Unit): ApiClients =
    ApiClients.Builder(serverUrl, "", appendGatewayPrefix).apply(block).build()
