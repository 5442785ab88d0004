/*
 * Pins the URL and request helpers to exact expected values: how prepareUrl splits a server URL
 * into a base and a path prefix, how the two URL builders treat reserved characters, and how
 * setHeadersAndRequestBody picks a Content-Type and a body for each method.
 */
package cloud.ellaza

import cloud.ellaza.sdk.http.runtime.client.infrastructure.buildRequestUrl
import cloud.ellaza.sdk.http.runtime.client.infrastructure.buildRequestUrlUnsafe
import cloud.ellaza.sdk.http.runtime.client.infrastructure.prepareUrl
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.content.NullBody
import io.ktor.http.contentType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class HttpHelpersTest {
    @Test
    fun `prepareUrl splits the origin from a server path and prefix`() {
        // The trailing slash is dropped, so a root URL gives an empty path prefix.
        assertEquals("https://host" to "", prepareUrl("https://host/"))
        assertEquals("https://host/api" to "/api", prepareUrl("https://host", "/api"))
        // The server path and the prefix join with one slash and lose their trailing slashes:
        // /mcp/studio/ plus /api/ gives /mcp/studio/api.
        assertEquals("https://host:8443/mcp/studio/api" to "/mcp/studio/api", prepareUrl("https://host:8443/mcp/studio/", "/api/"))
        // A string without a scheme still splits after the host and port.
        assertEquals("localhost:80/x" to "/x", prepareUrl("localhost:80/x"))
    }

    @Test
    fun `buildRequestUrl encodes each segment, the unsafe form appends the path as given`() {
        val safe = URLBuilder().apply { buildRequestUrl("http://h/base/", "/files/a/b c?#", mapOf("q" to listOf("1", "2"))) }
        // A space, ? and # are percent-encoded inside the last segment, and the key is repeated
        // for each of its query values.
        assertEquals("http://h/base/files/a/b%20c%3F%23?q=1&q=2", safe.buildString())
        assertEquals(listOf("base", "files", "a", "b c?#"), safe.build().segments)
        val unsafe = URLBuilder().apply { buildRequestUrlUnsafe("http://h/base", "/files/x%2Fy") }
        // The unsafe form keeps the already-encoded %2F exactly as written.
        assertEquals("http://h/base/files/x%2Fy", unsafe.buildString())
    }

    @Test
    fun `setHeadersAndRequestBody keeps a single Content-Type and sends no body for GET`() {
        val post = HttpRequestBuilder().apply {
            setHeadersAndRequestBody(HttpMethod.Post, mapOf("Content-Type" to listOf("text/plain"), "X-A" to listOf("1", "2")), "hi")
        }
        assertEquals(ContentType.Text.Plain, post.contentType())
        assertEquals(listOf("1", "2"), post.headers.getAll("X-A"))
        assertEquals("hi", post.body)

        val twoTypes = HttpRequestBuilder().apply {
            setHeadersAndRequestBody(HttpMethod.Put, mapOf("content-type" to listOf("text/plain", "text/html")), null)
        }
        // When two Content-Type values are given, neither is taken and JSON is used; a null body
        // becomes NullBody.
        assertEquals(ContentType.Application.Json, twoTypes.contentType())
        assertSame(NullBody, twoTypes.body)

        val get = HttpRequestBuilder().apply {
            setHeadersAndRequestBody(HttpMethod.Get, mapOf("Content-Type" to listOf("text/plain")), "ignored")
        }
        // For GET, both the given Content-Type and the body are dropped.
        assertNull(get.headers[HttpHeaders.ContentType])
        assertSame(io.ktor.client.utils.EmptyContent, get.body)
    }
}
