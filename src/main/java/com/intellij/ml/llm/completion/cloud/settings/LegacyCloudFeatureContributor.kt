/*
 * Builds the cloud completion feature group for one language group shell, limited to languages
 * that have a cloud language kit registered under the extension point. contribute gathers the
 * registered keys, keeps the shell languages whose ids match them, and returns null when the point
 * is unavailable or nothing matches.
 */
package com.intellij.ml.llm.completion.cloud.settings

import com.intellij.lang.LanguageExtension
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionFeatureKind
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionLanguageFeatureGroup
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionLanguageGroupFeatureContributor
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionLanguageGroupShell
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit

@Suppress("removal")
class LegacyCloudFeatureContributor : MLCompletionLanguageGroupFeatureContributor {
  @Suppress("removal")
  private val cloudKitExtension = LanguageExtension<CloudCompletionLanguageKit>("com.intellij.ml.llm.completion.cloudLanguageKit")

  override fun contribute(shell: MLCompletionLanguageGroupShell): MLCompletionLanguageFeatureGroup? {
    // A missing extension point or extension list ends the contribution with null rather than an
    // empty set.
    @Suppress("removal")
    val registeredLanguageIds = cloudKitExtension.point?.extensions?.map { it.key }?.toSet() ?: return null

    // Example: for shell languages Java and Kotlin with only Kotlin's id registered, the set holds
    // just Kotlin.
    val supportedLanguages = shell.languages.filterTo(mutableSetOf()) { it.id in registeredLanguageIds }

    if (supportedLanguages.isEmpty())
      return null

    val isEnabledByDefault = true // all languages which support this feature are enabled by default

    // The group and its state adapter get the same descriptor and default, so they agree on state.
    return MLCompletionLanguageFeatureGroup(
      descriptor = shell.descriptor,
      kind = MLCompletionFeatureKind.CLOUD,
      isEnabledByDefault = isEnabledByDefault,
      languages = supportedLanguages,
      stateAdapter = CloudCompletionLanguageGroupStateAdapter(shell.descriptor, isEnabledByDefault)
    )
  }

}
