/*
 * Models UseControl as a string-backed enum with three settings plus a fallback. Its Serializer
 * treats the field as a plain string. On decode it maps text to the entry with an equal value, or
 * to unknown_default_open_api. On encode it writes value.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(UseControl.Serializer::class)
enum class UseControl(
    val value: kotlin.String,
)
{
    
    @SerialName(value = "off") off("off"),
    
    @SerialName(value = "on") on("on"),
    
    @SerialName(value = "silent") silent("silent"),
    
    @SerialName(value = "unknown_default_open_api") unknown_default_open_api("unknown_default_open_api");
    
    internal object Serializer : KSerializer<UseControl> {

        private val baseSerializer: KSerializer<kotlin.String> = kotlin.String.serializer()

        override val descriptor: SerialDescriptor = baseSerializer.descriptor

        override fun deserialize(decoder: Decoder): UseControl =
            decoder.decodeSerializableValue(baseSerializer).let {
                    // "ON" does not match "on" because the comparison is exact, so it decodes to
                    // the fallback.
                    string -> entries.firstOrNull { it.value == string } ?: unknown_default_open_api
            }

        override fun serialize(encoder: Encoder, value: UseControl) {
            // This writes value, so renaming a constant without changing its value leaves the wire
            // text unchanged.
            encoder.encodeSerializableValue(baseSerializer, value.value)
        }
    }
}
