/*
 * Holds a first-line filter verdict as one variant of CodeCompleteApiResponseV4, and maps its
 * properties to snake_case JSON keys through kotlinx.serialization. equals and hashCode compare
 * all three fields by value. The nested Builder collects the fields as mutable properties, and
 * build then creates an instance, as the factory in FirstLineFilterKt does.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The serial name FirstLineFilter identifies this class when it is serialized polymorphically.
 */
@JsonClassDiscriminator("type")
@Serializable
@SerialName(value = "FirstLineFilter")
class FirstLineFilter(

    @SerialName(value = "filtered")
    val filtered: kotlin.Boolean,

    @SerialName(value = "filter_pass_probability")
    val filterPassProbability: kotlin.Double,

    @SerialName(value = "random_pass")
    val randomPass: kotlin.Boolean? = false

) : CodeCompleteApiResponseV4 {
    override fun toString(): kotlin.String = buildString {
        append("FirstLineFilter(")
        append("filtered=$filtered, ")
        append("filterPassProbability=$filterPassProbability, ")
        append("randomPass=$randomPass")
        append(")")
    }

    /**
     * Doubles compare in total order here, so a NaN probability equals a copy, and 0.0 differs
     * from -0.0, matching hashCode.
     */
    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is FirstLineFilter) return false
        if (filtered != other.filtered) return false
        if (filterPassProbability.compareTo(other.filterPassProbability) != 0) return false
        if (randomPass != other.randomPass) return false
        return true
    }

    override fun hashCode(): kotlin.Int {
        var result = filtered.hashCode()
        result = 31 * result + filterPassProbability.hashCode()
        // A null randomPass adds 0 to the hash at this step.
        result = 31 * result + (randomPass?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * Reading an unset notNull property throws IllegalStateException, so build fails unless
         * filtered and filterPassProbability are assigned. Only randomPass has a default, which is
         * false.
         */
        var filtered: kotlin.Boolean by kotlin.properties.Delegates.notNull()
        var filterPassProbability: kotlin.Double by kotlin.properties.Delegates.notNull()
        var randomPass: kotlin.Boolean? = false

        internal fun build(): FirstLineFilter {
            return FirstLineFilter(
                filtered = filtered,
                filterPassProbability = filterPassProbability,
                randomPass = randomPass,
            )
        }
    }

}
