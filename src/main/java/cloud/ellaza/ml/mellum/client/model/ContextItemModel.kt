/*
 * Holds one context file of a completion request as a serializable value with value equality; the
 * nested Builder lets the request DSL fill both fields before build makes the item.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A file sent with a request as context: its path and content.
 */
@Serializable
class ContextItem(
    @SerialName("filepath")
    val filepath: String,
    @SerialName("content")
    val content: String,
) {
    override fun toString(): String = "ContextItem(filepath=$filepath, content=$content)"

    override fun equals(other: Any?): Boolean =
        this === other || other is ContextItem && filepath == other.filepath && content == other.content

    override fun hashCode(): Int = 31 * filepath.hashCode() + content.hashCode()

    class Builder {
        lateinit var filepath: String

        lateinit var content: String

        // Throws if either lateinit field was never set.
        internal fun build(): ContextItem = ContextItem(filepath = filepath, content = content)
    }
}
