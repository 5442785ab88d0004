/*
 * Turns the server-sent events of a wrapped Ktor session into a typed flow, while delegating every
 * other session member to that session. Events whose data is null are skipped, and the rest go
 * through the session's deserializer with the stored TypeInfo.
 */
package cloud.ellaza.sdk.http.runtime.client.sse

import io.ktor.client.call.HttpClientCall
import io.ktor.client.plugins.sse.ClientSSESessionWithDeserialization
import io.ktor.client.plugins.sse.SSESessionWithDeserialization
import io.ktor.util.reflect.TypeInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.takeWhile

/**
 * eventType has to describe T, because the cast to T is unchecked and erased, so a mismatch only
 * fails where the values are used.
 */
class JcpAiSseSessionImpl<T>(
    private val delegate: ClientSSESessionWithDeserialization,
    private val eventType: TypeInfo
) : JcpAiSseSession<T>, SSESessionWithDeserialization by delegate {

    /**
     * Exposes the HTTP call of the wrapped session.
     */
    override val call: HttpClientCall
        get() = delegate.call

    // The stream ends at the first event whose data is "end"
    override val events: Flow<T> =
        incoming.takeWhile { it.data != "end" }.mapNotNull { event ->
            event.data?.let { data ->
                @Suppress("UNCHECKED_CAST")
                deserializer(eventType, data) as T
            }
        }
}
