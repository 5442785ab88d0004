/*
 * Builds a one-line debug string for an HttpResponse: the request method and headers, an arrow,
 * then the response status and headers.
 */
package cloud.ellaza.sdk.http.runtime.client.util

import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse

val <T : Any?> HttpResponse<T>.debugPresentation: String
    get() {
        // Header entries and multiple values are both joined with joinToString's default comma
        // separator.
        return "([${request.method.value}] ${request.headers.run {
            entries().joinToString {
                "${it.key}=${it.value.joinToString { it.ellipsize() }}"
            }
        }}) → ([$status] ${headers.entries.joinToString {
            "${it.key}=${it.value.joinToString { it.ellipsize() }}"
        }})"
    }

/**
 * A 25-character value keeps its first 20 characters plus "…", while values of 20 characters or
 * fewer are unchanged.
 */
private fun String.ellipsize(top: Int = 20) = if (length > top) take(top).plus("…") else take(top)
