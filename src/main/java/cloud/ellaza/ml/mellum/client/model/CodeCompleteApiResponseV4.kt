/*
 * Reads and writes the sealed code-completion response as JSON, choosing the concrete type by the
 * string in its "type" field. Decoding reads the whole object, picks a serializer from that field,
 * and falls back to Unknown for anything unrecognized. Encoding turns the concrete value into an
 * object and then writes the "type" field into it. Unknown can be decoded but is rejected when
 * encoded.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@Serializable(with = CodeCompleteApiResponseV4.Serializer::class)
@JsonClassDiscriminator("type")
sealed interface CodeCompleteApiResponseV4 {
  // Fallback for responses whose "type" is missing or not recognized
  @Serializable
  @SerialName("unknown_api_sealed_value")
  object Unknown : CodeCompleteApiResponseV4

  object Serializer : KSerializer<CodeCompleteApiResponseV4> {
    /**
     * Borrows the descriptor of a PolymorphicSerializer for this interface; the methods below pick
     * the concrete serializers themselves.
     */
    override val descriptor: SerialDescriptor =
      PolymorphicSerializer(CodeCompleteApiResponseV4::class).descriptor

    override fun deserialize(decoder: Decoder): CodeCompleteApiResponseV4 {
      val jsonDecoder = decoder as? JsonDecoder
        ?: error("CodeCompleteApiResponseV4.Serializer can be used only with JSON format")
      // The whole element is decoded first so "type" can be read before any concrete serializer
      // runs, wherever it sits in the object.
      val element = jsonDecoder.decodeJsonElement()
      val jsonObject = element as? JsonObject
        ?: error("CodeCompleteApiResponseV4 can be deserialized only from a JSON object")
      val deserializer = selectDeserializer(jsonObject)
      // The chosen serializer gets the object unchanged, "type" key included.
      return jsonDecoder.json.decodeFromJsonElement(deserializer, jsonObject)
    }

    private fun selectDeserializer(obj: JsonObject): KSerializer<out CodeCompleteApiResponseV4> {
      // A missing "type", a JSON null, a non-primitive value, or an unlisted string all give
      // Unknown; the match is case-sensitive, so "meta" also gives Unknown.
      return when ((obj["type"] as? JsonPrimitive)?.contentOrNull) {
        "FirstLineFilter" -> FirstLineFilter.serializer()
        "RestFilter" -> RestFilter.serializer()
        "Meta" -> Meta.serializer()
        "Rest" -> Rest.serializer()
        "FirstLine" -> FirstLine.serializer()
        else -> Unknown.serializer()
      }
    }

    override fun serialize(encoder: Encoder, value: CodeCompleteApiResponseV4) {
      val jsonEncoder = encoder as? JsonEncoder
        ?: error("CodeCompleteApiResponseV4.Serializer can be used only with JSON format")

      // Each branch writes the same name that selectDeserializer matches, so encoded output
      // decodes back to the same subtype.
      when (value) {
        is FirstLineFilter -> jsonEncoder.doSerialize(value, FirstLineFilter.serializer(), "FirstLineFilter")
        is RestFilter -> jsonEncoder.doSerialize(value, RestFilter.serializer(), "RestFilter")
        is Meta -> jsonEncoder.doSerialize(value, Meta.serializer(), "Meta")
        is Rest -> jsonEncoder.doSerialize(value, Rest.serializer(), "Rest")
        is FirstLine -> jsonEncoder.doSerialize(value, FirstLine.serializer(), "FirstLine")
        is Unknown -> throw IllegalArgumentException("${value::class} should not be sent over API")
      }
    }

    private fun <T : Any> JsonEncoder.doSerialize(value: T, serializer: KSerializer<T>, discriminatorValue: String) {
      val element = json.encodeToJsonElement(serializer, value)
      val jsonObject = element as? JsonObject
        ?: error("${value::class} must be serialized to a JSON object")
      // put replaces any "type" key the concrete serializer already wrote, so the discriminator
      // always matches the branch.
      val newObject = jsonObject.toMutableMap().apply { put("type", JsonPrimitive(discriminatorValue)) }
      encodeJsonElement(JsonObject(newObject))
    }
  }

  companion object {
  }
}
