/*
 * Lets callers set Builder properties inside a lambda and get the built RequestValidationError
 * back.
 */
@file:JvmName("RequestValidationErrorKt")

package cloud.ellaza.ml.mellum.client.model

public fun RequestValidationError(block: RequestValidationError.Builder.() -> Unit): RequestValidationError {
    return RequestValidationError.Builder().apply(block).build()
}
