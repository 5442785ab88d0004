package com.intellij.ml.llm.completion.cloud.settings

import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionLanguageGroupDescriptor
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionLanguageGroupStateAdapter
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionUniversalGroup
import com.intellij.ml.llm.core.settings.LLMSettingsManager

/**
 * Whether cloud completion is enabled for a language group, kept in the assistant's settings; the universal
 * group's state is the universal completion flag.
 */
class CloudCompletionLanguageGroupStateAdapter(
  private val descriptor: MLCompletionLanguageGroupDescriptor,
  private val isEnabledByDefault: Boolean,
) : MLCompletionLanguageGroupStateAdapter {
  /**
   * getInstance is called on every access rather than being held by the adapter.
   */
  private val settings get() = LLMSettingsManager.getInstance()

  /**
   * The universal group maps to the global flag, and any other group to its id's entry. A group
   * with no entry reads as isEnabledByDefault.
   */
  override var isEnabled: Boolean
    get() = if (descriptor == MLCompletionUniversalGroup.descriptor) settings.isUniversalCompletionEnabled
    else settings.cloudLanguageGroups[descriptor.id] ?: isEnabledByDefault
    set(value) {
      // Setting a value writes an entry, so from then on the default no longer applies to that id.
      if (descriptor == MLCompletionUniversalGroup.descriptor) settings.isUniversalCompletionEnabled = value
      else settings.cloudLanguageGroups[descriptor.id] = value
    }
}
