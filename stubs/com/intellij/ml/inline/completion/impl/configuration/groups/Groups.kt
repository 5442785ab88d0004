// Stand-in for the inline-completion host's language feature groups, which can't be had here.
package com.intellij.ml.inline.completion.impl.configuration.groups

import com.intellij.lang.Language
import java.util.concurrent.CopyOnWriteArrayList

enum class MLCompletionFeatureKind { CLOUD }

data class MLCompletionLanguageGroupDescriptor(val id: String)

/** Where a feature group keeps whether it is enabled. */
interface MLCompletionLanguageGroupStateAdapter {
    var isEnabled: Boolean
}

/** A language group as the host offers it to the contributors. */
class MLCompletionLanguageGroupShell(val descriptor: MLCompletionLanguageGroupDescriptor, val languages: Set<Language>)

class MLCompletionLanguageFeatureGroup(
    val descriptor: MLCompletionLanguageGroupDescriptor,
    val kind: MLCompletionFeatureKind,
    val isEnabledByDefault: Boolean,
    val languages: Set<Language>,
    private val stateAdapter: MLCompletionLanguageGroupStateAdapter,
) {
    val isEnabled: Boolean get() = stateAdapter.isEnabled
}

interface MLCompletionLanguageGroupFeatureContributor {
    fun contribute(shell: MLCompletionLanguageGroupShell): MLCompletionLanguageFeatureGroup?
}

/** The group of every language: its cloud feature is what a registered contributor gives for its shell. */
object MLCompletionUniversalGroup {
    val descriptor = MLCompletionLanguageGroupDescriptor("universal")

    /** The languages the host knows. */
    var languages: Set<Language> = emptySet()

    /** The contributors of the loaded plug-ins. */
    val contributors = CopyOnWriteArrayList<MLCompletionLanguageGroupFeatureContributor>()

    val cloudFeatureGroup: MLCompletionLanguageFeatureGroup?
        get() = contributors.firstNotNullOfOrNull { contributor ->
            contributor.contribute(MLCompletionLanguageGroupShell(descriptor, languages))?.takeIf { it.kind == MLCompletionFeatureKind.CLOUD }
        }
}
