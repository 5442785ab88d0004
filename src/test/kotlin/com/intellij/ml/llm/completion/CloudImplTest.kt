/*
 * Checks the smaller cloud implementations, each of which reads host state. Auth reads
 * LlmLocalModeManager.localMode and grazieIsStaging. Network utils read LlmProfileService. Scopes
 * are made per project under a parent scope. The magic wand uses BackendInlineProgressIndicator's
 * tokens. The tests write to shared services and globals and do not restore them.
 */
package com.intellij.ml.llm.completion

import com.intellij.ml.inline.completion.api.LlmIdEx
import com.intellij.ml.inline.completion.api.TaskIdEx
import com.intellij.ml.llm.completion.impl.CloudCompletionAuthImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionNetworkUtilsImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionUtilsImpl
import com.intellij.ml.llm.completion.impl.CloudMagicWandImpl
import com.intellij.ml.llm.core.models.LlmProfileId
import com.intellij.ml.llm.core.models.LlmProfileService
import com.intellij.ml.llm.core.models.LlmTaskId
import com.intellij.ml.llm.core.providers.LlmLocalModeManager
import com.intellij.ml.llm.editor.backend.progress.BackendInlineProgressIndicator
import com.intellij.ml.llm.grazie.grazieIsStaging
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

@Suppress("DEPRECATION")
class CloudImplTest {
    @Test
    fun `auth reports the host's local mode and staging`() {
        // The two flags are set opposite ways and then swapped, so reading one flag in place of
        // the other would fail.
        LlmLocalModeManager.localMode = true
        grazieIsStaging = false
        assertTrue(CloudCompletionAuthImpl.isLocalMode())
        assertFalse(CloudCompletionAuthImpl.isStaging())
        LlmLocalModeManager.localMode = false
        grazieIsStaging = true
        assertFalse(CloudCompletionAuthImpl.isLocalMode())
        assertTrue(CloudCompletionAuthImpl.isStaging())
    }

    @Test
    fun `network utils answer from the profile service`() = runBlocking<Unit> {
        service<LlmProfileService>().tasks += LlmTaskId("code-completion")
        service<LlmProfileService>().completionProfiles += LlmProfileId("mellum-large")
        // Only tasks added to the profile service count as supported, so "chat" is false.
        assertTrue(CloudCompletionNetworkUtilsImpl.isSupported(TaskIdEx("code-completion")))
        assertFalse(CloudCompletionNetworkUtilsImpl.isSupported(TaskIdEx("chat")))
        // Profile ids come back wrapped as LlmIdEx.
        assertEquals(listOf(LlmIdEx("mellum-large")), CloudCompletionNetworkUtilsImpl.getAvailableCompletionProfiles())
    }

    @Test
    fun `a project's scope lives under the assistant's scope`() {
        val project = Project("demo", null)
        // Two calls for one project give the same scope, so scopes are kept per project.
        assertSame(CloudCompletionUtilsImpl.llmScope(project), CloudCompletionUtilsImpl.llmScope(project))
        // The project scope's job must be a child of the job of the scope that takes no argument.
        assertSame(CloudCompletionUtilsImpl.llmScope().coroutineContext.job, CloudCompletionUtilsImpl.llmScope(project).coroutineContext.job.parent)
        assertEquals(16, CloudCompletionUtilsImpl.pluginLogo16Colored.iconWidth)
    }

    @Test
    fun `the magic wand starts and stops an editor's token`() {
        val editor = Editor(null, null)
        // Two tokens are started on one editor and only "a" is stopped, so stopping removes just
        // the named token and leaves "b" running.
        CloudMagicWandImpl.start(editor, "a")
        CloudMagicWandImpl.start(editor, "b")
        CloudMagicWandImpl.stop(editor, "a")
        assertEquals(setOf("b"), BackendInlineProgressIndicator.getInstance().runningTokens(editor))
    }
}
