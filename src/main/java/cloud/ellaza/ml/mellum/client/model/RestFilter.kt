/*
 * Models a serializable CodeCompleteApiResponseV4 variant reporting whether a completion was
 * filtered, the probability it passed the filter, and an optional random-pass flag. Equality
 * compares the probability through compareTo and hashing uses Double.hashCode, so the two agree on
 * NaN and signed zeros. A nested Builder holds mutable copies of the fields. The top-level
 * RestFilter function applies a configuration block to a new builder and then builds the instance.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract
import kotlin.properties.Delegates

@Serializable
@SerialName("RestFilter")
@JsonClassDiscriminator("type")
public class RestFilter(
    @SerialName("filtered") val filtered: Boolean,
    @SerialName("filter_pass_probability") val filterPassProbability: Double,
    @SerialName("random_pass") val randomPass: Boolean? = false,
) : CodeCompleteApiResponseV4 {
    override fun toString(): String = buildString {
        append("RestFilter(")
        append("filtered=$filtered, ")
        append("filterPassProbability=$filterPassProbability, ")
        append("randomPass=$randomPass")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RestFilter) return false
        if (filtered != other.filtered) return false
        // Doubles are compared in total order, so NaN equals NaN, and 0.0 differs from -0.0,
        // which keeps this consistent with hashCode.
        if (filterPassProbability.compareTo(other.filterPassProbability) != 0) return false
        if (randomPass != other.randomPass) return false
        return true
    }

    override fun hashCode(): Int {
        var result = filtered.hashCode()
        result = 31 * result + filterPassProbability.hashCode()
        // A null randomPass contributes 0, so null and false hash differently here because
        // false.hashCode() is 1237, and equals also keeps them apart.
        result = 31 * result + (randomPass?.hashCode() ?: 0)
        return result
    }

    public class Builder {
        /**
         * Delegates.notNull throws IllegalStateException on a read before any write, so build
         * fails unless the block assigned filtered and filterPassProbability.
         */
        public var filtered by Delegates.notNull<Boolean>()

        public var filterPassProbability by Delegates.notNull<Double>()

        /**
         * Matches the constructor default, so a block that never sets randomPass builds an
         * instance with false.
         */
        public var randomPass: Boolean? = false

        /**
         * PublishedApi lets the public inline factory call this internal builder method from
         * inlined call sites.
         */
        @PublishedApi
        internal fun build(): RestFilter = RestFilter(
            filtered = filtered,
            filterPassProbability = filterPassProbability,
            randomPass = randomPass,
        )
    }
}

@OptIn(ExperimentalContracts::class)
public inline fun RestFilter(block: RestFilter.Builder.() -> Unit): RestFilter {
    // Declares that the block is invoked exactly once, letting callers initialize vals inside it.
    contract {
        callsInPlace(block, InvocationKind.EXACTLY_ONCE)
    }
    return RestFilter.Builder().apply(block).build()
}
