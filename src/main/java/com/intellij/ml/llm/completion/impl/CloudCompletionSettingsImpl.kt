/*
 * Deprecated bridge that implements the completion settings API on top of the universal cloud
 * feature group, the LLM settings manager and the configurable utilities. Both enablement getters
 * read the same group state, while the setter writes the settings manager flag. The object also
 * exposes the custom models settings update flow and builds the activation button for a settings
 * row.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.ide.DataManager
import com.intellij.ml.inline.completion.api.CloudCompletionSettingsAPI
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionUniversalGroup
import com.intellij.ml.llm.core.providers.LlmCustomModelsSettingsManager
import com.intellij.ml.llm.core.settings.LLMConfigurable
import com.intellij.ml.llm.core.settings.LLMConfigurableUtils
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.service
import com.intellij.ui.dsl.builder.Row
import kotlinx.coroutines.flow.SharedFlow
import org.jetbrains.annotations.ApiStatus

@ApiStatus.ScheduledForRemoval
@Deprecated("Use API from AIA directly")
object CloudCompletionSettingsImpl : CloudCompletionSettingsAPI {
  override fun isCompletionFallbackEnabled(): Boolean {
    // A null group reads as disabled, so both getters return false until the cloud group exists.
    return MLCompletionUniversalGroup.cloudFeatureGroup?.isEnabled ?: false
  }

  override fun isUniversalCompletionEnabled(): Boolean {
    return MLCompletionUniversalGroup.cloudFeatureGroup?.isEnabled ?: false
  }

  /**
   * Writes the settings manager flag, which is the universal cloud group's state that the getters
   * read, so a set value is read back while that group exists.
   */
  override fun setUniversalCompletionEnabled(value: Boolean) {
    LLMSettingsManager.getInstance().isUniversalCompletionEnabled = value
  }

  override fun getSettingsUpdatedFlow(): SharedFlow<Unit> = service<LlmCustomModelsSettingsManager>().getSettingsUpdatedFlow()

  override fun navigateToLLMConfigurable() = LLMConfigurableUtils.navigateToConfigurable(LLMConfigurable::class.java)
  override fun activationButton(any: Any) {
    // Only UI DSL rows can host the button; any other argument is silently ignored.
    if(any !is Row) return
    // The callback looks up the project in the data context of the given button component, which
    // can yield null when that context holds no project.
    LLMConfigurableUtils.llmActivationButton(any) { button ->
      CommonDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(button))
    }
  }
}
