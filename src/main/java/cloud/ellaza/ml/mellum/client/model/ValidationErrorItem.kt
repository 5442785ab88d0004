/*
 * Carries one decoded validation problem as a serializable value compared by both fields; either
 * field may be absent from the JSON and then stays null.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of [RequestValidationError.errors]: what is wrong, and where in the request.
 */
@Serializable
class ValidationErrorItem(
    @SerialName("detail")
    val detail: String? = null,
    @SerialName("pointer")
    val pointer: String? = null,
) {
    override fun toString(): String = "ValidationErrorItem(detail=$detail, pointer=$pointer)"

    override fun equals(other: Any?): Boolean =
        this === other || other is ValidationErrorItem && detail == other.detail && pointer == other.pointer

    /**
     * A null field hashes as 0, so an item with both fields null hashes to 0.
     */
    override fun hashCode(): Int = 31 * (detail?.hashCode() ?: 0) + (pointer?.hashCode() ?: 0)
}
