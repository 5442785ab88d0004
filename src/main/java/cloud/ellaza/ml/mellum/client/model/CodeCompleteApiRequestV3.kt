/*
 * Holds one code-completion request as a kotlinx-serializable value whose properties map to
 * snake_case JSON keys through SerialName. Equality, hashing and the text form all cover the same
 * eight properties. The nested Builder collects those properties as mutable fields and turns them
 * into an immutable request through build, which a top-level factory calls after running a
 * configuration block.
 */
package cloud.ellaza.ml.mellum.client.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class CodeCompleteApiRequestV3(
  @SerialName("prefix")
  public val prefix: String,
  @SerialName("suffix")
  public val suffix: String,
  @SerialName("filepath")
  public val filepath: String,
  @SerialName("max_length")
  public val maxLength: Int,
  @SerialName("use_control")
  public val useControl: UseControl,
  @SerialName("context")
  public val context: List<ContextItem>? = null,
  @SerialName("stop_token")
  public val stopToken: String? = null,
  @SerialName("generate_indents")
  public val generateIndents: Boolean? = true,
) {
  override fun toString(): String = buildString {
    append("CodeCompleteApiRequestV3(")
    append("prefix=$prefix, ")
    append("suffix=$suffix, ")
    append("filepath=$filepath, ")
    append("maxLength=$maxLength, ")
    append("useControl=$useControl, ")
    append("context=$context, ")
    append("stopToken=$stopToken, ")
    append("generateIndents=$generateIndents")
    append(")")
  }

  /**
   * Compares every property in declaration order and returns false at the first mismatch; context
   * uses list equality, so the same items in another order make the requests unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CodeCompleteApiRequestV3) return false
    if (prefix != other.prefix) return false
    if (suffix != other.suffix) return false
    if (filepath != other.filepath) return false
    if (maxLength != other.maxLength) return false
    if (useControl != other.useControl) return false
    if (context != other.context) return false
    if (stopToken != other.stopToken) return false
    if (generateIndents != other.generateIndents) return false
    return true
  }

  /**
   * Folds each property with the multiply-by-31 scheme, and a null context, stopToken or
   * generateIndents contributes 0.
   */
  override fun hashCode(): Int {
    var result = prefix.hashCode()
    result = 31 * result + suffix.hashCode()
    result = 31 * result + filepath.hashCode()
    result = 31 * result + maxLength.hashCode()
    result = 31 * result + useControl.hashCode()
    result = 31 * result + (context?.hashCode() ?: 0)
    result = 31 * result + (stopToken?.hashCode() ?: 0)
    result = 31 * result + (generateIndents?.hashCode() ?: 0)
    return result
  }

  public class Builder {
    /**
     * Required properties are lateinit, so build throws UninitializedPropertyAccessException if
     * prefix, suffix, filepath or useControl was never assigned.
     */
    public lateinit var prefix: String

    public lateinit var suffix: String

    public lateinit var filepath: String

    /**
     * An Int property cannot be lateinit, so notNull makes build throw IllegalStateException when
     * maxLength was never set.
     */
    public var maxLength: Int by Delegates.notNull()

    public lateinit var useControl: UseControl

    public var context: List<ContextItem>? = null

    public var stopToken: String? = null

    public var generateIndents: Boolean? = true

    /**
     * PublishedApi lets public inline functions call this internal step.
     */
    @PublishedApi
    internal fun build(): CodeCompleteApiRequestV3 = CodeCompleteApiRequestV3(
      prefix = prefix,
      suffix = suffix,
      filepath = filepath,
      maxLength = maxLength,
      useControl = useControl,
      context = context,
      stopToken = stopToken,
      generateIndents = generateIndents,
    )
  }
}
