package cloud.ellaza.sdk.http.runtime.client.auth

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.util.AttributeKey

/**
 * A credential that adds itself to a request; the client applies it when the request names it in
 * [requiredAuthKey].
 */
interface Authentication {
    /**
     * Called for each request that lists this credential's name, before the request is sent.
     */
    fun apply(request: HttpRequestBuilder)
}

/**
 * The names of the credentials a request needs, as keys of the builder's `credentials` map.
 */
val requiredAuthKey: AttributeKey<List<String>> = AttributeKey("JcpRequiredAuth")
