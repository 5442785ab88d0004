/*
 * Defines FirstLine, a serializable CodeCompleteApiResponseV4 variant holding a completion string
 * and its meta. Equality, hashing and toString use both fields. The nested Builder collects the
 * fields before build creates the instance.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * In polymorphic JSON, the "type" field holds "FirstLine" to select this variant.
 */
@Serializable
@SerialName("FirstLine")
@JsonClassDiscriminator("type")
class FirstLine(
    @SerialName("completion")
    val completion: String,
    @SerialName("meta")
    val meta: CompletionMeta,
) : CodeCompleteApiResponseV4 {
    override fun toString(): String = buildString {
        append("FirstLine(")
        append("completion=$completion, ")
        append("meta=$meta")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FirstLine) return false
        if (completion != other.completion) return false
        if (meta != other.meta) return false
        return true
    }

    override fun hashCode(): Int {
        var result = completion.hashCode()
        // Hashes the same two fields equals compares, so equal instances hash alike.
        result = 31 * result + meta.hashCode()
        return result
    }

    class Builder {
        /**
         * Set both fields before build, or the unset lateinit throws
         * UninitializedPropertyAccessException.
         */
        lateinit var completion: String

        lateinit var meta: CompletionMeta

        internal fun build() = FirstLine(
            completion = completion,
            meta = meta,
        )
    }
}
