/*
 * Exercises CloudCompletionSettingsImpl against the host's settings state. The first test checks
 * that the universal flag reads back only once a language with a cloud kit is in
 * MLCompletionUniversalGroup and a LegacyCloudFeatureContributor is among its contributors, and
 * that the fallback flag follows it. The second test checks three things: a change to the custom
 * models emits on the settings flow, navigation records LLMConfigurable as the opened page, and
 * activationButton adds a button to a Row. The group, extension points and services are shared
 * globals, so each test sets up what it reads.
 */
package com.intellij.ml.llm.completion

import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionUniversalGroup
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.cloud.settings.LegacyCloudFeatureContributor
import com.intellij.ml.llm.completion.impl.CloudCompletionSettingsImpl
import com.intellij.ml.llm.core.providers.LlmCustomModelsSettingsManager
import com.intellij.ml.llm.core.settings.LLMConfigurable
import com.intellij.ml.llm.core.settings.LLMConfigurableUtils
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Row
import javax.swing.JButton
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

@Suppress("DEPRECATION")
class CloudCompletionSettingsImplTest {
    @Test
    fun `the universal flag set is read back through the universal cloud group`() {
        // Contributors are global, so they are cleared first. With none, the universal flag reads
        // false.
        MLCompletionUniversalGroup.contributors.clear()
        assertFalse(CloudCompletionSettingsImpl.isUniversalCompletionEnabled())
        val python = Language("Python")
        // The kit is registered under the same point name that LegacyCloudFeatureContributorTest
        // uses.
        LanguageExtension.register(KIT_POINT, python, CloudCompletionLanguageKit())
        MLCompletionUniversalGroup.languages = setOf(python)
        MLCompletionUniversalGroup.contributors += LegacyCloudFeatureContributor()
        // Writing false and then true shows that the setter, and not a fixed default, decides each
        // reading.
        for (value in listOf(false, true)) {
            CloudCompletionSettingsImpl.setUniversalCompletionEnabled(value)
            assertEquals(value, CloudCompletionSettingsImpl.isUniversalCompletionEnabled())
            assertEquals(value, CloudCompletionSettingsImpl.isCompletionFallbackEnabled())
        }
    }

    @Test
    fun `settings updates flow, navigation names the page, a row gets the activation button`() = runBlocking<Unit> {
        // UNDISPATCHED runs the coroutine until it suspends in first(), so it is already
        // collecting before the models change on the next line. A later start could miss that
        // emission and leave await blocked.
        val update = async(start = CoroutineStart.UNDISPATCHED) { CloudCompletionSettingsImpl.getSettingsUpdatedFlow().first() }
        service<LlmCustomModelsSettingsManager>().customModels = listOf("local-model")
        update.await()

        CloudCompletionSettingsImpl.navigateToLLMConfigurable()
        assertEquals(LLMConfigurable::class.java, LLMConfigurableUtils.openedConfigurable)

        val row = Row()
        // DataManager looks for the "project" client property up the parent chain. Putting the
        // row's panel inside a JPanel that carries the project lets the button find "demo".
        JPanel().apply { putClientProperty("project", Project("demo", null)); add(row.panel) }
        // An argument that is not a Row is accepted without an error.
        CloudCompletionSettingsImpl.activationButton("not a row")
        CloudCompletionSettingsImpl.activationButton(row)
        val button = row.panel.components.single() as JButton
        button.doClick()
        // The button's text is passed as the failure message, so a failed run shows what the click
        // produced.
        assertTrue("project: demo" in button.text, button.text)
    }
}
