/*
 * Maps ids and strings between the two API types; each function builds the target type from the
 * source's single id or text field, with no check on its value.
 */
package com.intellij.ml.llm.completion.cloud.client

import com.intellij.ml.inline.completion.api.LlmIdEx
import com.intellij.ml.inline.completion.api.PStringEx
import com.intellij.ml.inline.completion.api.TaskIdEx
import com.intellij.ml.llm.core.models.LlmProfileId
import com.intellij.ml.llm.core.models.LlmTaskId
import com.intellij.ml.llm.privacy.PrivacySafeString

/**
 * Conversions between the inline-completion host's ids and strings and the assistant's.
 */
fun TaskIdEx.to(): LlmTaskId = LlmTaskId(id)

fun LlmProfileId.to(): LlmIdEx = LlmIdEx(id)

fun PStringEx.to(): PrivacySafeString = PrivacySafeString(text)
