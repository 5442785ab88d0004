/*
 * Offers a constructor-style factory that applies a configuration block to
 * CompletionOldApi.Builder and builds the client.
 */
@file:JvmName("CompletionOldApiKt")

package cloud.ellaza.ml.mellum.client

fun CompletionOldApi(
    serverUrl: String = "http://localhost",
    appendGatewayPrefix: Boolean = false,
    block: CompletionOldApi.Builder.() -> Unit,
): CompletionOldApi = CompletionOldApi.Builder(serverUrl, "", appendGatewayPrefix).apply(block).build()
