package cloud.ellaza.sdk.http.runtime.client.infrastructure

import io.ktor.http.Headers
import java.util.TreeMap

/**
 * Decodes a response body as [T].
 */
fun interface BodyProvider<T> {
    suspend fun body(response: io.ktor.client.statement.HttpResponse): T
}

/**
 * A failed call: the [response] it got and, where an error type mapping was given, its decoded [body].
 */
class JcpClientException(
    message: String,
    val response: io.ktor.client.statement.HttpResponse,
    cause: Throwable?,
    val body: Any? = null,
) : RuntimeException(message, cause)

/**
 * Throws a [JcpClientException] for an error response, with its body decoded by the provider that
 * [errorTypeMapping] gives for the status, when a mapping is given and the body decodes.
 */
suspend fun throwClientException(
    response: io.ktor.client.statement.HttpResponse,
    errorTypeMapping: ((Int) -> BodyProvider<*>)?,
): Nothing {
    /**
     * A decode failure becomes the exception's cause instead of escaping from here, and body then
     * stays null.
     */
    val decoding = errorTypeMapping?.let { runCatching { it(response.status.value).body(response) } }
    /**
     * The message reads, for example, "HTTP 401 Unauthorized".
     */
    throw JcpClientException("HTTP ${response.status}", response, decoding?.exceptionOrNull(), decoding?.getOrNull())
}

/**
 * The headers as a map whose lookups, like HTTP's, ignore the case of the name.
 */
fun mapEntries(headers: Headers): Map<String, List<String>> =
    headers.entries().associateTo(TreeMap(String.CASE_INSENSITIVE_ORDER)) { it.key to it.value }
