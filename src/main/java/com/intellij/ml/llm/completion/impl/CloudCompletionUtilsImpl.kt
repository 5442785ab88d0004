/*
 * Deprecated bridge that gives the completion API the assistant's coroutine scopes and branding.
 * Each call and property read forwards to AIAssistantServiceScope or AIAssistantBranding. The
 * overload that takes a project passes it through to getScope, and the other overload calls
 * getScope with no arguments.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.ml.inline.completion.api.CloudCompletionUtilsAPI
import com.intellij.ml.llm.core.AIAssistantBranding
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.openapi.project.Project
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.annotations.ApiStatus

@ApiStatus.ScheduledForRemoval
@Deprecated("Use API from AIA directly")
object CloudCompletionUtilsImpl : CloudCompletionUtilsAPI {
  override fun llmScope(): CoroutineScope = AIAssistantServiceScope.getScope()

  override fun llmScope(project: Project): CoroutineScope = AIAssistantServiceScope.getScope(project)

  override val pluginName: String
    get() = AIAssistantBranding.name

  override val pluginLogo16Colored: Icon
    get() = AIAssistantBranding.Logo16Colored
}
