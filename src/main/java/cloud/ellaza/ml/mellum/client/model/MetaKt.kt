/*
 * Builds a Meta by running the block on a new Builder, which must set both fields.
 */
@file:JvmName("MetaKt")

package cloud.ellaza.ml.mellum.client.model

fun Meta(block: Meta.Builder.() -> kotlin.Unit): Meta = Meta.Builder().apply(block).build()
