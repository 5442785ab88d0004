/*
 * Holds a validation-error body that kotlinx.serialization reads and writes under the JSON keys
 * shown, such as trace_id. When a key is absent, type, title and status fall back to their
 * defaults. Equality and hashing use all six fields, with nulls handled. The nested Builder
 * carries the same defaults as mutable properties and becomes an instance only through its
 * internal build call.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RequestValidationError(
    @SerialName("type")
    public val type: kotlin.String? = "urn:problem-type:validation-error",
    @SerialName("title")
    public val title: kotlin.String? = "Validation Error",
    @SerialName("status")
    public val status: kotlin.Int? = 400,
    @SerialName("detail")
    public val detail: kotlin.String? = null,
    @SerialName("trace_id")
    public val traceId: kotlin.String? = null,
    @SerialName("errors")
    public val errors: kotlin.collections.List<ValidationErrorItem>? = null,
) {
    override fun toString(): kotlin.String = buildString {
        append("RequestValidationError(")
        append("type=$type, ")
        append("title=$title, ")
        append("status=$status, ")
        append("detail=$detail, ")
        append("traceId=$traceId, ")
        append("errors=$errors")
        append(")")
    }

    /**
     * Checks the fields in declaration order and returns false at the first mismatch; errors is
     * compared through the list's own equals.
     */
    override fun equals(other: kotlin.Any?): kotlin.Boolean {
        if (this === other) return true
        if (other !is RequestValidationError) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (status != other.status) return false
        if (detail != other.detail) return false
        if (traceId != other.traceId) return false
        if (errors != other.errors) return false
        return true
    }

    override fun hashCode(): kotlin.Int {
        // Starts from the hash of type and folds in each later field with the factor 31, using 0
        // for null; with every field null the result is 0.
        var result = type?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (detail?.hashCode() ?: 0)
        result = 31 * result + (traceId?.hashCode() ?: 0)
        result = 31 * result + (errors?.hashCode() ?: 0)
        return result
    }

    public class Builder() {
        public var type: kotlin.String? = "urn:problem-type:validation-error"
        public var title: kotlin.String? = "Validation Error"
        public var status: kotlin.Int? = 400
        public var detail: kotlin.String? = null
        public var traceId: kotlin.String? = null
        public var errors: kotlin.collections.List<ValidationErrorItem>? = null

        /**
         * Passes the values by position in the constructor's order, so reordering either list
         * would quietly swap the String fields, since they share a type.
         */
        internal fun build(): RequestValidationError = RequestValidationError(type, title, status, detail, traceId, errors)
    }
}
