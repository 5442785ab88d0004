/*
 * Builds a FirstLineFilter by running the block on a new Builder.
 */
@file:JvmName("FirstLineFilterKt")

package cloud.ellaza.ml.mellum.client.model

fun FirstLineFilter(block: FirstLineFilter.Builder.() -> kotlin.Unit): FirstLineFilter = FirstLineFilter.Builder().apply(block).build()
