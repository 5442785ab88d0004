/*
 * Models one serializable variant of CodeCompleteApiResponseV4 that carries a completion string
 * together with its CompletionMeta, written under the serial name "Rest". Equality, hashing and
 * toString all use exactly those two fields, so two instances with equal contents behave as the
 * same value. The nested Builder collects the fields, and the top-level Rest function runs a
 * configuration block on a fresh builder and then calls build.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

@Serializable
@SerialName("Rest")
@JsonClassDiscriminator("type")
public class Rest(
    @SerialName("completion") val completion: String,
    @SerialName("meta") val meta: CompletionMeta,
) : CodeCompleteApiResponseV4 {
    override fun toString(): String = buildString {
        append("Rest(")
        append("completion=$completion, ")
        append("meta=$meta")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Rest) return false
        if (completion != other.completion) return false
        if (meta != other.meta) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier scheme over the same fields that equals compares, which
        // keeps equal objects hashing alike.
        var result = completion.hashCode()
        result = 31 * result + meta.hashCode()
        return result
    }

    public class Builder {
        /**
         * Reading a lateinit property before it is assigned throws, so build fails unless the
         * block set both completion and meta.
         */
        public lateinit var completion: String

        public lateinit var meta: CompletionMeta

        /**
         * PublishedApi makes this internal function callable from the public inline factory below,
         * whose body is inlined into callers.
         */
        @PublishedApi
        internal fun build(): Rest = Rest(
            completion = completion,
            meta = meta,
        )
    }
}

@OptIn(ExperimentalContracts::class)
public inline fun Rest(block: Rest.Builder.() -> Unit): Rest {
    // Tells the compiler the block runs exactly once, so callers may assign vals or initialize
    // locals inside it.
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    return Rest.Builder().apply(block).build()
}
