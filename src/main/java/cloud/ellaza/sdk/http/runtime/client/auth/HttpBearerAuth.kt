package cloud.ellaza.sdk.http.runtime.client.auth

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.bearerAuth

/**
 * Sends the token as `Authorization: Bearer <token>`.
 */
class HttpBearerAuth(private val token: String) : Authentication {
    override fun apply(request: HttpRequestBuilder) {
        // The token is sent as given, under the Bearer scheme.
        request.bearerAuth(token)
    }
}
