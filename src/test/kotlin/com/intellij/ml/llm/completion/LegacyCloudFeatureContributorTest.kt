/*
 * Checks that LegacyCloudFeatureContributor builds a CLOUD group only from the shell's languages
 * that have a kit registered under KIT_POINT, and returns null when none has one. It also checks
 * that the group's enabled state reads the cloudLanguageGroups setting under the descriptor's name
 * each time it is asked.
 */
package com.intellij.ml.llm.completion

import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionFeatureKind
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionLanguageGroupDescriptor
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionLanguageGroupShell
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.cloud.settings.LegacyCloudFeatureContributor
import com.intellij.ml.llm.core.settings.LLMSettingsManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * CloudCompletionSettingsImplTest also uses this name when it registers its kit.
 */
const val KIT_POINT = "com.intellij.ml.llm.completion.cloudLanguageKit"

class LegacyCloudFeatureContributorTest {
    @Test
    fun `a CLOUD group holds the shell's languages that have a kit, or there is none`() {
        val kotlin = Language("kotlin")
        val java = Language("JAVA")
        val shell = MLCompletionLanguageGroupShell(MLCompletionLanguageGroupDescriptor("jvm"), setOf(kotlin, java))
        // With the point removed, no language has a kit, so the contributor returns null.
        LanguageExtension.points.remove(KIT_POINT)
        assertNull(LegacyCloudFeatureContributor().contribute(shell))

        // Only kotlin gets a kit, so JAVA stays out of the group.
        LanguageExtension.register(KIT_POINT, kotlin, CloudCompletionLanguageKit())
        val group = LegacyCloudFeatureContributor().contribute(shell)!!
        assertEquals(MLCompletionFeatureKind.CLOUD, group.kind)
        assertEquals(setOf(kotlin), group.languages)
        assertTrue(group.isEnabled)
        // The setting is changed after the group was made and isEnabled turns false, so the value
        // is read live.
        LLMSettingsManager.getInstance().cloudLanguageGroups["jvm"] = false
        assertFalse(group.isEnabled)

        // A shell holding only JAVA has no language with a kit, so there is no group.
        assertNull(LegacyCloudFeatureContributor().contribute(MLCompletionLanguageGroupShell(shell.descriptor, setOf(java))))
    }
}
