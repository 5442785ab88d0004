package cloud.ellaza.sdk.http.runtime.client.infrastructure

import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.json.defaultKotlinxJson
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.sse.SSE
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.serialization.kotlinx.json.json
import java.io.Closeable

/**
 * A client that owns, or shares, an HTTP client; [close] releases what it owns.
 */
interface ApiClientMarker : Closeable {
    /**
     * Releases only what this client owns. A shared HTTP client stays open.
     */
    override fun close()
}

/**
 * The settings every client builder offers; [createHttpClient] reads them.
 */
interface ApiClientBuilder {
    /**
     * The base URL that the client's requests are built against.
     */
    val serverUrl: String
    var credentials: Map<String, Authentication>?
    var httpClientEngine: HttpClientEngine?
    var httpClientConfig: ((HttpClientConfig<*>) -> Unit)?
}

/**
 * Creates the HTTP client of a builder: its engine (or the default one), SSE, JSON content
 * negotiation, the credentials each request names in [requiredAuthKey], then the builder's own config.
 */
fun createHttpClient(builder: ApiClientBuilder): HttpClient {
    // Built-in plugins come first, and the caller's config is applied after them.
    val config: HttpClientConfig<*>.() -> Unit = {
        install(SSE)
        install(ContentNegotiation) { json(defaultKotlinxJson) }
        install("jcp.auth") {
            // State is the first request phase, so credentials are set before later phases see the
            // request.
            requestPipeline.intercept(HttpRequestPipeline.Phases.State) {
                // Names absent from the map are skipped silently, and so is a null map.
                context.attributes.getOrNull(requiredAuthKey)?.forEach { name ->
                    builder.credentials?.get(name)?.apply(context)
                }
                proceed()
            }
        }
        builder.httpClientConfig?.invoke(this)
    }
    // A given engine is used as it is. Otherwise ktor creates its default engine.
    return builder.httpClientEngine?.let { HttpClient(it, config) } ?: HttpClient(config)
}
