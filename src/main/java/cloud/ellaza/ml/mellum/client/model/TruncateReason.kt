/*
 * Models TruncateReason as an enum whose serialized form is its value string. The custom
 * Serializer exposes a plain string descriptor. It decodes by a first-match search over entries,
 * with unknown_default_open_api as the default, and encodes by emitting value.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(TruncateReason.Serializer::class)
enum class TruncateReason(
    val value: kotlin.String,
)
{
    
    @SerialName(value = "FILTER_MODEL") FILTER_MODEL("FILTER_MODEL"),
    
    @SerialName(value = "DUPLICATE_LINES") DUPLICATE_LINES("DUPLICATE_LINES"),
    
    @SerialName(value = "INCOMPLETE_LINE") INCOMPLETE_LINE("INCOMPLETE_LINE"),
    
    @SerialName(value = "unknown_default_open_api") unknown_default_open_api("unknown_default_open_api");
    
    internal object Serializer : KSerializer<TruncateReason> {

        private val baseSerializer: KSerializer<kotlin.String> = kotlin.String.serializer()

        override val descriptor: SerialDescriptor = baseSerializer.descriptor

        override fun deserialize(decoder: Decoder): TruncateReason =
            decoder.decodeSerializableValue(baseSerializer).let {
                    // Because firstOrNull takes the earliest match, entries must keep unique value
                    // strings. An unmatched or differently cased string, such as "filter_model",
                    // falls to unknown_default_open_api.
                    string -> entries.firstOrNull { it.value == string } ?: unknown_default_open_api
            }

        override fun serialize(encoder: Encoder, value: TruncateReason) {
            encoder.encodeSerializableValue(baseSerializer, value.value)
        }
    }
}
