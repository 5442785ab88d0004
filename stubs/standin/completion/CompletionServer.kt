// Stand-in for the completion server, which can't be had here: the JDK's HttpServer on 127.0.0.1, on a port
// chosen at start. It serves POST /service/v5/complete/v4, /user/v5/complete/v4 and /api/complete/v4 as
// Server-Sent Events. Its "completion" closes the brackets that the request's prefix leaves open, less those
// the suffix already closes, cut to max_length. It answers any non-blank token: sign-in is not rebuilt.
package standin.completion

import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4
import cloud.ellaza.ml.mellum.client.model.CompletionMeta
import cloud.ellaza.ml.mellum.client.model.FirstLine
import cloud.ellaza.ml.mellum.client.model.Meta
import cloud.ellaza.ml.mellum.client.model.RequestValidationError
import cloud.ellaza.ml.mellum.client.model.Rest
import cloud.ellaza.ml.mellum.client.model.SkipReason
import cloud.ellaza.ml.mellum.client.model.StopReason
import cloud.ellaza.ml.mellum.client.model.ValidationErrorItem
import cloud.ellaza.sdk.json.defaultKotlinxJson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors

class CompletionServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val executor = Executors.newCachedThreadPool()

    /** The credential each route needs: a bearer token, or the JWT header on the user route. */
    private val routes: Map<String, (HttpExchange) -> String?> = mapOf(
        "/service/v5/complete/v4" to ::bearerToken,
        "/user/v5/complete/v4" to { it.requestHeaders.getFirst("Grazie-Authenticate-JWT") },
        "/api/complete/v4" to ::bearerToken,
    )

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = executor
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    private fun bearerToken(exchange: HttpExchange): String? =
        exchange.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")

    private fun handle(exchange: HttpExchange) {
        val credential = routes[exchange.requestURI.path]
        if (credential == null || exchange.requestMethod != "POST") {
            return respond(exchange, 404, RequestValidationError { title = "Not Found"; status = 404; type = null })
        }
        if (credential(exchange).isNullOrBlank()) {
            return respond(exchange, 401, RequestValidationError { title = "Unauthorized"; status = 401; type = null })
        }
        val body = exchange.requestBody.readBytes().decodeToString()
        val request = try {
            defaultKotlinxJson.decodeFromString(CodeCompleteApiRequestV3.serializer(), body)
        } catch (e: IllegalArgumentException) {
            val item = ValidationErrorItem(detail = e.message, pointer = "/")
            return respond(exchange, 422, RequestValidationError { status = 422; detail = "Invalid request body"; errors = listOf(item) })
        }
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        val frames = complete(request).map { defaultKotlinxJson.encodeToString(CodeCompleteApiResponseV4.serializer(), it) }
        exchange.responseBody.write((frames + "end").joinToString("") { "data: $it\n\n" }.toByteArray())
    }

    private fun respond(exchange: HttpExchange, status: Int, error: RequestValidationError) {
        val bytes = defaultKotlinxJson.encodeToString(RequestValidationError.serializer(), error).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
    }

    companion object {
        private val closers = mapOf('(' to ')', '[' to ']', '{' to '}')

        /**
         * The frames for a request: FirstLine closes the brackets opened on the cursor's line, Rest closes the
         * others a line each at their line's indent, Meta tells whether max_length cut the completion.
         */
        fun complete(request: CodeCompleteApiRequestV3): List<CodeCompleteApiResponseV4> {
            val lines = request.prefix.split('\n')
            val open = ArrayDeque<Pair<Char, Int>>()
            lines.forEachIndexed { index, line ->
                for (c in line) {
                    closers[c]?.let { open.addLast(it to index) }
                    if (c == open.lastOrNull()?.first) open.removeLast()
                }
            }
            for (c in request.suffix.filterNot { it.isWhitespace() }) {
                if (c == open.lastOrNull()?.first) open.removeLast() else break
            }
            val firstLine = open.filter { it.second == lines.lastIndex }.reversed().joinToString("") { "${it.first}" }
            val rest = open.filter { it.second < lines.lastIndex }.reversed()
                .joinToString("") { (closer, line) -> "\n" + lines[line].takeWhile { it == ' ' || it == '\t' } + closer }
            val max = request.maxLength.coerceAtLeast(0)
            val first = firstLine.take(max)
            val tail = rest.take(max - first.length)
            val meta = CompletionMeta {
                rawCompletion = first + tail
                tokenHealingPrefix = ""
                skipReason = if (first.isEmpty()) SkipReason.EMPTY else null
            }
            val stop = if (first.length + tail.length < firstLine.length + rest.length) StopReason.max_tokens else StopReason.eos_token
            return listOfNotNull(
                FirstLine(first, meta),
                tail.takeIf { it.isNotEmpty() }?.let { Rest(it, meta) },
                Meta(stop, "completion-stand-in"),
            )
        }
    }
}
