/*
 * Builds a ContextItem by running the block on a fresh Builder, then building it.
 */
package cloud.ellaza.ml.mellum.client.model

fun ContextItem(block: ContextItem.Builder.() -> Unit): ContextItem {
    val builder = ContextItem.Builder()
    builder.block()
    return builder.build()
}
