package cloud.ellaza.sdk.http.runtime.client.sse

import io.ktor.client.call.HttpClientCall
import kotlinx.coroutines.flow.Flow

/**
 * The SSE session handed to a streaming call's block: the call, and its events decoded as [T].
 */
interface JcpAiSseSession<T> {
    /**
     * The call gives the response status and headers alongside the events.
     */
    val call: HttpClientCall
    val events: Flow<T>
}
