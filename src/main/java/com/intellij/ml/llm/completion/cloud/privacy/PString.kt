/*
 * Wraps text as a PStringEx that is compared and hashed by its text alone and prints as the text
 * itself.
 */
package com.intellij.ml.llm.completion.cloud.privacy

import com.intellij.ml.inline.completion.api.PStringEx

/**
 * A string that passed the privacy checks.
 */
class PString(override val text: String) : PStringEx {
  override fun equals(other: Any?): Boolean = other is PString && text == other.text

  override fun hashCode(): Int = text.hashCode()

  override fun toString(): String = text

  companion object {
    val EMPTY = PString("")
  }
}
