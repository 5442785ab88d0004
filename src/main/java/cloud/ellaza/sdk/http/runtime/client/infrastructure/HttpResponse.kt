/*
 * Wraps a Ktor response with a BodyProvider that decodes the body only when asked; status,
 * success, request and headers read the wrapped response on each access.
 */
package cloud.ellaza.sdk.http.runtime.client.infrastructure

import io.ktor.client.request.HttpRequest
import io.ktor.client.statement.request
import io.ktor.http.isSuccess
import io.ktor.serialization.JsonConvertException

open class HttpResponse<T>(
    val response: io.ktor.client.statement.HttpResponse,
    val provider: BodyProvider<T>,
) {
    val status: Int get() = response.status.value
    val success: Boolean get() = response.status.isSuccess()
    val request: HttpRequest get() = response.request
    val requestPath: String get() = request.url.encodedPath
    val headers: Map<String, List<String>> get() = mapEntries(response.headers)

    suspend fun body(): T =
        try {
            provider.body(response)
        } catch (e: JsonConvertException) {
            // A JSON conversion failure is rethrown as JcpClientException with the response
            // attached; other exceptions pass through unchanged.
            throw JcpClientException("Failed to read response body", response, null)
        }

    suspend fun unwrap(errorTypeMapping: ((Int) -> BodyProvider<*>)? = null): T =
        if (success) body() else throwClientException(response, errorTypeMapping)

    companion object
}
