package cloud.ellaza.ml.mellum.client.model

/**
 * Runs the block on a fresh builder, then builds; any lateinit field the block leaves unset makes
 * build throw.
 */
fun CompletionMeta(block: CompletionMeta.Builder.() -> Unit): CompletionMeta {
    val builder = CompletionMeta.Builder()
    builder.block()
    return builder.build()
}
