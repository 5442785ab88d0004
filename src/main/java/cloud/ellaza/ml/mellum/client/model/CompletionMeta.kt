/*
 * Holds the metadata returned with one completion as a kotlinx.serialization model, mapping
 * snake_case JSON keys to Kotlin properties. Only the raw completion and token healing prefix are
 * required. Equality, hashing and text form are written out by hand over all eight fields, and a
 * builder block offers another way to construct an instance.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The optional properties default to null, so JSON without those keys still decodes; a missing
 * raw_completion or token_healing_prefix makes decoding fail.
 */
@Serializable
class CompletionMeta (

  @SerialName("raw_completion")
  val rawCompletion: String,

  @SerialName("token_healing_prefix")
  val tokenHealingPrefix: String,

  @SerialName("truncate_reason")
  val truncateReason: TruncateReason? = null,

  @SerialName("skip_reason")
  val skipReason: SkipReason? = null,

  @SerialName("tokens")
  val tokens: List<String>? = null,

  @SerialName("token_log_probs")
  val tokenLogProbs: List<Double>? = null,

  @SerialName("normalized_token_log_probs")
  val normalizedTokenLogProbs: List<Double?>? = null,

  @SerialName("token_entropies")
  val tokenEntropies: List<Double>? = null

) {

  override fun toString(): String = buildString {
    append("CompletionMeta(")
    append("rawCompletion=$rawCompletion, ")
    append("tokenHealingPrefix=$tokenHealingPrefix, ")
    append("truncateReason=$truncateReason, ")
    append("skipReason=$skipReason, ")
    append("tokens=$tokens, ")
    append("tokenLogProbs=$tokenLogProbs, ")
    append("normalizedTokenLogProbs=$normalizedTokenLogProbs, ")
    append("tokenEntropies=$tokenEntropies")
    append(")")
  }

  /**
   * Lists are compared with List.equals, so two metas match only when each list holds the same
   * elements in the same order, or both are null.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CompletionMeta) return false
    if (rawCompletion != other.rawCompletion) return false
    if (tokenHealingPrefix != other.tokenHealingPrefix) return false
    if (truncateReason != other.truncateReason) return false
    if (skipReason != other.skipReason) return false
    if (tokens != other.tokens) return false
    if (tokenLogProbs != other.tokenLogProbs) return false
    if (normalizedTokenLogProbs != other.normalizedTokenLogProbs) return false
    if (tokenEntropies != other.tokenEntropies) return false
    return true
  }

  /**
   * Covers the same fields as equals, so equal metas hash alike; a null field adds 0 before the
   * next multiply by 31.
   */
  override fun hashCode(): Int {
    var result = rawCompletion.hashCode()
    result = 31 * result + tokenHealingPrefix.hashCode()
    result = 31 * result + (truncateReason?.hashCode() ?: 0)
    result = 31 * result + (skipReason?.hashCode() ?: 0)
    result = 31 * result + (tokens?.hashCode() ?: 0)
    result = 31 * result + (tokenLogProbs?.hashCode() ?: 0)
    result = 31 * result + (normalizedTokenLogProbs?.hashCode() ?: 0)
    result = 31 * result + (tokenEntropies?.hashCode() ?: 0)
    return result
  }

  class Builder {
    /**
     * Must be assigned in the block before build runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rawCompletion: String
    lateinit var tokenHealingPrefix: String
    var truncateReason: TruncateReason? = null
    var skipReason: SkipReason? = null
    var tokens: List<String>? = null
    var tokenLogProbs: List<Double>? = null
    var normalizedTokenLogProbs: List<Double?>? = null
    var tokenEntropies: List<Double>? = null
    internal fun build(): CompletionMeta = CompletionMeta(
      rawCompletion = rawCompletion,
      tokenHealingPrefix = tokenHealingPrefix,
      truncateReason = truncateReason,
      skipReason = skipReason,
      tokens = tokens,
      tokenLogProbs = tokenLogProbs,
      normalizedTokenLogProbs = normalizedTokenLogProbs,
      tokenEntropies = tokenEntropies
    )
  }
}

/**
 * Runs the block on a fresh Builder and then builds it, so setting only rawCompletion and
 * tokenHealingPrefix leaves the other six fields null.
 */
fun CompletionMeta(block: CompletionMeta.Builder.() -> Unit): CompletionMeta {
    val builder = CompletionMeta.Builder()
    builder.block()
    return builder.build()
}
