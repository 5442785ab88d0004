package cloud.ellaza.sdk.http.runtime.client.sse

import cloud.ellaza.sdk.http.runtime.client.infrastructure.BodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.JcpClientException
import cloud.ellaza.sdk.http.runtime.client.infrastructure.throwClientException
import cloud.ellaza.sdk.json.defaultKotlinxJson

import io.ktor.client.HttpClient
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.sse.SSEClientException
import io.ktor.client.plugins.sse.sse
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.isSuccess
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo

import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * This bounds the cause-chain walk, so a cyclic or very deep chain cannot loop forever.
 */
private const val CAUSE_CHAIN_LIMIT = 20

/**
 * Executes an SSE request and decodes the data of each event as [T] with [json].
 *
 * @param T The type decoded from each event's data.
 */
suspend inline fun <reified T> HttpClient.aiSse(
    noinline request: HttpRequestBuilder.() -> Unit,
    json: Json = defaultKotlinxJson,
    noinline errorTypeMapping: ((statusCode: Int) -> BodyProvider<*>)? = null,
    noinline block: suspend JcpAiSseSession<T>.() -> Unit,
) {
    val typeInfo = typeInfo<T>()
    aiSseWithType(typeInfo, request, json, errorTypeMapping, block)
}

/**
 * This is called from the inline aiSse, so it must stay reachable from callers' compiled code
 * while remaining internal to Kotlin source.
 */
@PublishedApi
internal suspend fun <T> HttpClient.aiSseWithType(
    eventType: TypeInfo,
    request: HttpRequestBuilder.() -> Unit,
    json: Json,
    errorTypeMapping: ((statusCode: Int) -> BodyProvider<*>)?,
    block: suspend JcpAiSseSession<T>.() -> Unit,
) {
    // The serializer is resolved once, before the request, so a type without a KType fails before
    // any network call is made.
    val eventSerializer =
        json.serializersModule.serializer(
            requireNotNull(eventType.kotlinType) {
                "SSE event TypeInfo must include a Kotlin KType (kotlinType is null)"
            },
        )

    try {
        sse(
            request = request,
            deserialize = { _, data -> json.decodeFromString(eventSerializer, data) },
        ) {
            // Each event's data has already been decoded with eventSerializer by the time the
            // session hands it to block.
            JcpAiSseSessionImpl<T>(this, eventType).block()
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown unchanged.
        if (e is CancellationException) throw e

        // Walk the cause chain (at most CAUSE_CHAIN_LIMIT links) and rethrow the first timeout found.
        val timeout =
            generateSequence(e as Throwable?) { it.cause }
                .take(CAUSE_CHAIN_LIMIT)
                .firstOrNull {
                    // A timeout may arrive wrapped in other exceptions, so the cause chain is
                    // searched, and the timeout itself is rethrown, not its wrapper.
                    it is HttpRequestTimeoutException ||
                        it is ConnectTimeoutException ||
                        it is SocketTimeoutException
                }
        if (timeout != null) throw timeout

        // Any failure that is neither cancellation, timeout nor an SSE client error propagates
        // unchanged.
        val sseException = e as? SSEClientException ?: throw e

        // Only a failed HTTP status is mapped through errorTypeMapping; a successful one is
        // wrapped with its response, and without a response the Ktor exception is rethrown.
        val response = sseException.response
        if (response == null || response.status.isSuccess()) {
            if (response != null) {
                throw JcpClientException(
                    sseException.message ?: response.status.toString(),
                    response,
                    sseException.cause,
                )
            }
            throw sseException
        }
        // Only a non-success status reaches this line, so errorTypeMapping is never consulted for
        // 2xx responses.
        throwClientException(response, errorTypeMapping)
    }
}
