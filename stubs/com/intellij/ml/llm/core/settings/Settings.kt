// Stand-in for the rest of the assistant plug-in (its settings and settings UI), which can't be had here.
package com.intellij.ml.llm.core.settings

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JButton
import javax.swing.JComponent
import com.intellij.ui.dsl.builder.Row

/** The assistant's settings. */
class LLMSettingsManager {
    @Volatile
    var isUniversalCompletionEnabled: Boolean = true

    /** Whether each cloud completion language group is enabled, by group id; absent is the group's default. */
    val cloudLanguageGroups = ConcurrentHashMap<String, Boolean>()

    companion object {
        private val instance = LLMSettingsManager()

        fun getInstance(): LLMSettingsManager = instance
    }
}

/** The assistant's settings page. */
class LLMConfigurable

object LLMConfigurableUtils {
    /** The settings page the last navigation would have opened; no settings dialog is shown here. */
    @Volatile
    var openedConfigurable: Class<*>? = null

    fun navigateToConfigurable(configurable: Class<*>) {
        openedConfigurable = configurable
        println("Settings would open on ${configurable.simpleName}")
    }

    /**
     * Adds an activation button to [row]. A click resolves the project through [projectOf] and activates
     * nothing: no licence or sign-in is granted here; the button says so.
     */
    fun llmActivationButton(row: Row, projectOf: (JComponent) -> Project?) {
        val button = JButton("Activate")
        button.addActionListener {
            button.text = "Activation is not available (project: ${projectOf(button)?.name})"
        }
        row.panel.add(button)
    }
}
