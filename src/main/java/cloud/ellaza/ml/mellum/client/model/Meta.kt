/*
 * Holds response metadata as another CodeCompleteApiResponseV4 variant: a StopReason paired with
 * the llm_name string, mapped to JSON keys through kotlinx.serialization. Equality and hashCode
 * compare both fields by value. The nested Builder supplies the instances made by the factory in
 * MetaKt.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@JsonClassDiscriminator("type")
@Serializable
@SerialName(value = "Meta")
class Meta(

    @SerialName(value = "stop_reason")
    val stopReason: StopReason,

    @SerialName(value = "llm_name")
    val llmName: kotlin.String

) : CodeCompleteApiResponseV4 {
    override fun toString(): kotlin.String = buildString {
        append("Meta(")
        append("stopReason=$stopReason, ")
        append("llmName=$llmName")
        append(")")
    }

    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is Meta) return false
        if (stopReason != other.stopReason) return false
        if (llmName != other.llmName) return false
        return true
    }

    override fun hashCode(): kotlin.Int {
        // The hash folds stopReason and then llmName with multiplier 31, so it stays consistent
        // with equals over the same two fields.
        var result = stopReason.hashCode()
        result = 31 * result + llmName.hashCode()
        return result
    }

    class Builder {
        /**
         * Neither lateinit field has a default, so build throws
         * UninitializedPropertyAccessException if the block leaves either one unassigned.
         */
        lateinit var stopReason: StopReason
        lateinit var llmName: kotlin.String

        internal fun build(): Meta {
            return Meta(
                stopReason = stopReason,
                llmName = llmName,
            )
        }
    }

}
