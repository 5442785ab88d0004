/*
 * Builds a FirstLine by running the block on a new FirstLine.Builder and then calling build.
 */
@file:JvmName("FirstLineKt")

package cloud.ellaza.ml.mellum.client.model

fun FirstLine(block: FirstLine.Builder.() -> kotlin.Unit): FirstLine = FirstLine.Builder().apply(block).build()
