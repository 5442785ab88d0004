package cloud.ellaza.sdk.http.runtime.client.infrastructure

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.contentType
import io.ktor.http.encodeURLQueryComponent
import io.ktor.http.encodedPath
import io.ktor.http.takeFrom
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.AttributeKey
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo

/**
 * An attribute key holding the request path template (e.g. `"/api/projects/{projectId}"`).
 */
val requestPathTemplateKey: AttributeKey<String> = AttributeKey("JcpPathTemplate")

/**
 * Methods in this set never get a Content-Type or body, even when a body is passed; TRACE has no
 * predefined constant, so it is built by name.
 */
private val REQUESTS_WITHOUT_BODY = setOf(HttpMethod.Get, HttpMethod.Head, HttpMethod.Options, HttpMethod("TRACE"))

/**
 * Set headers and request body to the request builder.
 * @param httpMethod Http method
 * @param headers Map of headers
 * @param body Request body
 * @see setHeadersAndRequestBody
 */
fun HttpRequestBuilder.setHeadersAndRequestBody(httpMethod: HttpMethod, headers: Map<String, List<String>>, body: Any?) {
    // Passing null for bodyType falls through to the untyped branches below.
    setHeadersAndRequestBody(httpMethod, headers, body, null)
}

/**
 * Set headers and request body to the request builder.
 * @param httpMethod Http method
 * @param headers Map of headers
 * @param body Request body
 * @param bodyType The TypeInfo object to avoid reflection
 */
fun HttpRequestBuilder.setHeadersAndRequestBody(httpMethod: HttpMethod, headers: Map<String, List<String>>, body: Any?, bodyType: TypeInfo?) {
    // Write the headers first. A supplied Content-Type header is kept aside and applied below
    // instead of the default 'application/json' content type.
    var contentType: String? = null

    // For a Content-Type header with several values, singleOrNull yields null, so the JSON default
    // is used instead.
    headers.forEach { (key, values) ->
        if (key.equals("Content-Type", ignoreCase = true)) {
            // Only a single Content-Type value is used
            contentType = values.singleOrNull()
        } else {
            values.forEach { value ->
                this.headers.append(key, value)
            }
        }
    }

    if (getSupportsRequestBody(httpMethod)) {
        // ContentType.parse throws on a malformed Content-Type value, before any body is set.
        this.contentType(contentType?.let(ContentType::parse)
            ?: ContentType.Application.Json)

        // Typed bodies go through setBody so the serializer sees the declared type, including
        // generics.
        if (body != null && bodyType != null) {
            this.setBody(body, bodyType)
        } else if (body == null) {
            // NullBody keeps the content type set above while sending nothing.
            this.body = NullBody
            this.bodyType = typeInfo<Any?>()
        } else if (body is OutgoingContent) {
            this.body = body
            this.bodyType = null
        } else {
            // Without a TypeInfo, Any? is used, so serialization relies on the runtime class.
            this.body = body
            this.bodyType = typeInfo<Any?>()
        }
    }
}

/**
 * Formats request URL from the host, path and the List of query parameters.
 *
 * @param baseUrl the server URL (host and scheme)
 * @param operationPath the operation's path template (i.e. `/api/projects/{projectId}/issues/{issueId}`)
 * @param queryParameters query parameters.
 */
fun URLBuilder.buildRequestUrl(baseUrl: String, operationPath: String, queryParameters: Map<String, List<String>> = emptyMap()) {
    // Any path already in baseUrl stays as the prefix that the operation path is appended to.
    val urlBuilder = takeFrom(URLBuilder(baseUrl))

    // Each segment is percent-encoded on its own, so a '/' inside a substituted value cannot add
    // path levels; "/a/b" becomes ["a", "b"].
    appendPath(urlBuilder, operationPath.trimStart('/').split('/'))

    queryParameters.forEach { (key, values) ->
        values.forEach { value ->
            parameters.append(key, value)
        }
    }
}

/**
 * Trimming the trailing slash avoids "//" between prefix and path: "/api/" + "/x" gives "/api/x".
 */
private fun appendPath(builder: URLBuilder, components: List<String>): URLBuilder {
    builder.encodedPath = builder.encodedPath
        .trimEnd('/') + components.joinToString("/", prefix = "/") { it.encodeURLQueryComponent(encodeFull = true) }
    return builder
}

/**
 * Formats request URL from the host, path and the List of query parameters, assumes that path is encoded properly.
 * @param baseUrl the server URL (host and scheme)
 * @param operationPath the operation's path template (i.e. `/api/projects/{projectId}/issues/{issueId}`), already encoded
 * @param queryParameters the list of query parameters
 */
fun URLBuilder.buildRequestUrlUnsafe(baseUrl: String, operationPath: String, queryParameters: Map<String, List<String>> = emptyMap()) {
    // Unlike buildRequestUrl, the path is appended verbatim, so the caller must pass an
    // already-encoded path that starts with '/'.
    val urlBuilder = takeFrom(URLBuilder(baseUrl))

    appendOperationPath(urlBuilder, operationPath)

    queryParameters.forEach { (key, values) ->
        values.forEach { value ->
            parameters.append(key, value)
        }
    }
}

private fun appendOperationPath(builder: URLBuilder, operationPath: String): URLBuilder {
    builder.encodedPath = builder.encodedPath
        .trimEnd('/') + operationPath
    return builder
}

private fun getSupportsRequestBody(httpMethod: HttpMethod): Boolean {
    return REQUESTS_WITHOUT_BODY.contains(httpMethod).not()
}

/**
 * Parses a `serverUrl` (which may include a path, e.g. `https://mps.example/mcp/studio`)
 * into a [Pair] of:
 *  - `baseUrl`: the scheme+host(+port) of `serverUrl` followed by `apiPathPrefix`.
 *  - `apiPathPrefix`: the path part of `serverUrl` joined with `oasApiPrefix`, with trailing
 *    slashes trimmed (e.g. `/mcp/studio/api`).
 *
 * Examples (with `oasApiPrefix = "/api"`):
 * - `prepareUrl("https://host")` → `("https://host/api", "/api")`
 * - `prepareUrl("https://host/")` → `("https://host/api", "/api")` (trailing slash trimmed)
 * - `prepareUrl("https://host:8443/mcp/studio")` → `("https://host:8443/mcp/studio/api", "/mcp/studio/api")`
 * - `prepareUrl("https://host:8443/mcp/studio/")` → `("https://host:8443/mcp/studio/api", "/mcp/studio/api")`
 * - `prepareUrl("https://host:8443/mcp/studio", oasApiPrefix = "")` → `("https://host:8443/mcp/studio", "/mcp/studio")`
 *
 * @param serverUrl the server URL, optionally with a path (no query, no fragment)
 * @param oasApiPrefix the API path prefix; defaults to `""`
 * @return pair of `(baseUrl, apiPathPrefix)`; `apiPathPrefix` is the empty string when neither
 *   `serverUrl` nor `oasApiPrefix` carry a path
 */
fun prepareUrl(serverUrl: String, oasApiPrefix: String = ""): Pair<String, String> {
    val serverUrlTrim = serverUrl.trimEnd('/')
    val schemeSeparatorIndex = serverUrlTrim.indexOf("://")
    // The search starts after "://" so the scheme's slashes are not taken as the path start;
    // without a scheme it starts at 0.
    val firstSlashIndex = serverUrlTrim.indexOf('/', if (schemeSeparatorIndex == -1) 0 else schemeSeparatorIndex + 3)
    val serverOrigin = if (firstSlashIndex == -1) serverUrlTrim else serverUrlTrim.take(firstSlashIndex)
    val serverUrlPathPrefix = if (firstSlashIndex == -1) "" else serverUrlTrim.substring(firstSlashIndex).trimEnd('/')
    // Empty parts are dropped, so with no server path and oasApiPrefix "/api" the prefix is
    // "/api", not "" + "/api" ambiguity.
    val apiPathPrefix = listOf(serverUrlPathPrefix, oasApiPrefix.trimEnd('/'))
        .filter { it.isNotEmpty() }
        .joinToString("")
    val baseUrl = serverOrigin + apiPathPrefix
    return baseUrl to apiPathPrefix
}
