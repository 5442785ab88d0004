/*
 * Models StopReason as a string-backed enum that is serialized through the nested Serializer
 * rather than a generated one. Decoding scans entries for an equal value and uses
 * unknown_default_open_api when none matches. Encoding writes the entry's value string.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(StopReason.Serializer::class)
enum class StopReason(
    val value: kotlin.String,
)
{
    
    @SerialName(value = "max_tokens") max_tokens("max_tokens"),
    
    @SerialName(value = "stop_token") stop_token("stop_token"),
    
    @SerialName(value = "eos_token") eos_token("eos_token"),
    
    @SerialName(value = "aborted") aborted("aborted"),
    
    /**
     * This entry is distinct from the fallback: the literal string "unknown" decodes here, while
     * unlisted strings such as "length" decode to unknown_default_open_api.
     */
    @SerialName(value = "unknown") unknown("unknown"),
    
    @SerialName(value = "unknown_default_open_api") unknown_default_open_api("unknown_default_open_api");
    
    internal object Serializer : KSerializer<StopReason> {

        private val baseSerializer: KSerializer<kotlin.String> = kotlin.String.serializer()

        override val descriptor: SerialDescriptor = baseSerializer.descriptor

        override fun deserialize(decoder: Decoder): StopReason =
            decoder.decodeSerializableValue(baseSerializer).let {
                    string -> entries.firstOrNull { it.value == string } ?: unknown_default_open_api
            }

        override fun serialize(encoder: Encoder, value: StopReason) {
            // A round trip keeps known strings intact, but an unlisted input re-encodes as
            // "unknown_default_open_api".
            encoder.encodeSerializableValue(baseSerializer, value.value)
        }
    }
}
