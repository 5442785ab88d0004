/*
 * Checks the JSON model of the completion client through the shared defaultKotlinxJson instance.
 * The first test round-trips each CodeCompleteApiResponseV4 frame. On the way out, the sealed
 * serializer writes a "type" key equal to the frame's class name. The second test covers
 * fallbacks: type values that are not listed, missing or null decode to Unknown, and enum strings
 * that are not listed decode to an open default. The third test checks that a request built with
 * the builder DSL goes out under snake_case wire names and reads back equal.
 */
package cloud.ellaza

import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4
import cloud.ellaza.ml.mellum.client.model.CompletionMeta
import cloud.ellaza.ml.mellum.client.model.ContextItem
import cloud.ellaza.ml.mellum.client.model.FirstLine
import cloud.ellaza.ml.mellum.client.model.FirstLineFilter
import cloud.ellaza.ml.mellum.client.model.Meta
import cloud.ellaza.ml.mellum.client.model.Rest
import cloud.ellaza.ml.mellum.client.model.RestFilter
import cloud.ellaza.ml.mellum.client.model.SkipReason
import cloud.ellaza.ml.mellum.client.model.StopReason
import cloud.ellaza.ml.mellum.client.model.UseControl
import cloud.ellaza.sdk.json.defaultKotlinxJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ModelTest {
    private val json = defaultKotlinxJson
    /**
     * One CompletionMeta is shared by the FirstLine and Rest frames, so both round trips also
     * cover a nested object.
     */
    private val meta = CompletionMeta { rawCompletion = "x + 1"; tokenHealingPrefix = ""; skipReason = SkipReason.EMPTY }

    @Test
    fun `each response type decodes and encodes back with its type`() {
        val frames = listOf(
            FirstLine { completion = "x + 1"; this.meta = this@ModelTest.meta },
            Rest { completion = "\n}"; this.meta = this@ModelTest.meta },
            Meta { stopReason = StopReason.eos_token; llmName = "mellum" },
            FirstLineFilter { filtered = false; filterPassProbability = 0.75 },
            RestFilter { filtered = true; filterPassProbability = 0.25; randomPass = null },
        )
        for (frame in frames) {
            // Encoding goes through the sealed CodeCompleteApiResponseV4 serializer rather than
            // the frame's own, and that is what adds the "type" key: a Meta frame is written with
            // "type":"Meta".
            val text = json.encodeToString(CodeCompleteApiResponseV4.serializer(), frame)
            assertEquals(frame::class.simpleName, json.parseToJsonElement(text).jsonObject["type"]!!.jsonPrimitive.content)
            // Decoding must give back an equal frame, so every field survives the round trip,
            // including the nested meta and RestFilter's null randomPass.
            assertEquals(frame, json.decodeFromString(CodeCompleteApiResponseV4.serializer(), text))
        }
        // Unknown has no wire form, so encoding it is expected to throw IllegalArgumentException
        // instead of writing a frame.
        assertThrows<IllegalArgumentException> { json.encodeToString(CodeCompleteApiResponseV4.serializer(), CodeCompleteApiResponseV4.Unknown) }
    }

    @Test
    fun `an unlisted or missing type decodes as Unknown, an unknown enum string as the open default`() {
        // There are three inputs: a type name outside the five, no "type" key at all, and a null
        // "type". Each must decode to the very same Unknown object, and the extra "after" field is
        // not an error.
        for (text in listOf("""{"type":"Retry","after":3}""", """{"completion":"x"}""", """{"type":null}""")) {
            assertSame(CodeCompleteApiResponseV4.Unknown, json.decodeFromString(CodeCompleteApiResponseV4.serializer(), text))
        }
        // "overheated" is not a StopReason value, so the open enum decodes it to
        // unknown_default_open_api instead of failing the whole frame.
        val frame = json.decodeFromString(CodeCompleteApiResponseV4.serializer(), """{"type":"Meta","stop_reason":"overheated","llm_name":"m"}""")
        assertEquals(StopReason.unknown_default_open_api, (frame as Meta).stopReason)
        // The literal "unknown" is its own value and is not folded into the open default.
        assertEquals(StopReason.unknown, json.decodeFromString(StopReason.serializer(), "\"unknown\""))
    }

    @Test
    fun `a request built with the DSL goes out under the wire names`() {
        val request = CodeCompleteApiRequestV3 {
            prefix = "fun main() {"
            suffix = "}"
            filepath = "src/Main.kt"
            maxLength = 64
            useControl = UseControl.on
            context = listOf(ContextItem { filepath = "src/Util.kt"; content = "fun util() = 1" })
        }
        val body = json.encodeToJsonElement(CodeCompleteApiRequestV3.serializer(), request) as JsonObject
        // The keys are exactly the six properties set in the builder, with camelCase names written
        // in snake_case: maxLength becomes max_length and useControl becomes use_control. No other
        // key is written.
        assertEquals(setOf("prefix", "suffix", "filepath", "max_length", "use_control", "context"), body.keys)
        assertEquals("on", body["use_control"]!!.jsonPrimitive.content)
        // The context is compared as text, so the key order (filepath, then content) is part of
        // the check.
        assertEquals("""[{"filepath":"src/Util.kt","content":"fun util() = 1"}]""", body["context"].toString())
        assertEquals(request, json.decodeFromJsonElement(CodeCompleteApiRequestV3.serializer(), body))
        // A builder that sets only prefix, suffix and filepath, all empty, is expected to throw
        // IllegalStateException when it builds.
        assertThrows<IllegalStateException> { CodeCompleteApiRequestV3 { prefix = ""; suffix = ""; filepath = "" } }
    }
}
