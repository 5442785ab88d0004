/*
 * Models SkipReason as an enum whose wire form is a bare string. The nested Serializer borrows the
 * String serializer's descriptor, so the field is described as a plain string. It decodes by
 * looking the string up among the entries' value fields, falling back to unknown_default_open_api.
 * It encodes by writing value back.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(SkipReason.Serializer::class)
enum class SkipReason(
    val value: kotlin.String,
)
{
    
    @SerialName(value = "EMPTY") EMPTY("EMPTY"),
    
    @SerialName(value = "ONLY_SPACES") ONLY_SPACES("ONLY_SPACES"),
    
    @SerialName(value = "INCOMPLETE_LINE") INCOMPLETE_LINE("INCOMPLETE_LINE"),
    
    @SerialName(value = "DUPLICATE_LINES") DUPLICATE_LINES("DUPLICATE_LINES"),
    
    @SerialName(value = "FILTER_MODEL") FILTER_MODEL("FILTER_MODEL"),
    
    @SerialName(value = "CLONE_FINDER") CLONE_FINDER("CLONE_FINDER"),
    
    @SerialName(value = "unknown_default_open_api") unknown_default_open_api("unknown_default_open_api");
    
    internal object Serializer : KSerializer<SkipReason> {

        private val baseSerializer: KSerializer<kotlin.String> = kotlin.String.serializer()

        override val descriptor: SerialDescriptor = baseSerializer.descriptor

        override fun deserialize(decoder: Decoder): SkipReason =
            decoder.decodeSerializableValue(baseSerializer).let {
                    // The lookup is exact and case-sensitive against value, not against the
                    // SerialName annotations. So "empty", or any other unlisted string, decodes to
                    // unknown_default_open_api instead of failing, and re-encodes as that
                    // fallback's own string.
                    string -> entries.firstOrNull { it.value == string } ?: unknown_default_open_api
            }

        override fun serialize(encoder: Encoder, value: SkipReason) {
            encoder.encodeSerializableValue(baseSerializer, value.value)
        }
    }
}
