/*
 * Deprecated bridge that answers the completion auth API by passing the local-mode check to the
 * local mode manager and the staging check to the grazie staging flag.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.ml.inline.completion.api.CloudCompletionAuthAPI
import com.intellij.ml.llm.core.providers.LlmLocalModeManager
import com.intellij.ml.llm.grazie.grazieIsStaging
import org.jetbrains.annotations.ApiStatus

@ApiStatus.ScheduledForRemoval
@Deprecated("Use API from AIA directly")
object CloudCompletionAuthImpl : CloudCompletionAuthAPI {
  override fun isLocalMode(): Boolean = LlmLocalModeManager.isLocalMode()

  override fun isStaging(): Boolean = grazieIsStaging
}
