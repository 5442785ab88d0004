// Stand-in for the inline-completion host's cloud API, which can't be had here.
package com.intellij.ml.inline.completion.api

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

data class LlmIdEx(val id: String)

data class TaskIdEx(val id: String)

data class LlmPromptIdEx(val id: String)

/** A string that passed the privacy checks. */
interface PStringEx {
    val text: String
}

/** A prompt the host built, handed to the chat as its message. */
open class CloudPrompt<T>(private val chat: T) {
    fun toChatMessage(): T = chat
}

interface CloudCompletionAuthAPI {
    fun isLocalMode(): Boolean
    fun isStaging(): Boolean
}

interface CloudCompletionNetworkUtilsAPI {
    suspend fun isSupported(task: TaskIdEx): Boolean
    suspend fun getAvailableCompletionProfiles(): List<LlmIdEx>
}

interface CloudCompletionSettingsAPI {
    fun isCompletionFallbackEnabled(): Boolean
    fun isUniversalCompletionEnabled(): Boolean
    fun setUniversalCompletionEnabled(value: Boolean)
    fun getSettingsUpdatedFlow(): SharedFlow<Unit>
    fun navigateToLLMConfigurable()
    fun activationButton(any: Any)
}

interface CloudCompletionUtilsAPI {
    fun llmScope(): CoroutineScope
    fun llmScope(project: Project): CoroutineScope
    val pluginName: String
    val pluginLogo16Colored: Icon
}

interface CloudCompletionViaChatNetworkAPI<C, P> {
    fun toCompletionChat(system: PStringEx?, user: PStringEx?): C
    suspend fun sendChat(project: Project, promptId: LlmPromptIdEx, message: P): Flow<String>
}

interface CloudMagicWandAPI {
    fun start(editor: Editor, token: String)
    fun stop(editor: Editor, token: String)
}

interface CloudPrivacyAPI {
    fun isExcludedViaPrivacy(req: InlineCompletionRequest): Boolean
    fun isIgnored(file: VirtualFile, project: Project): Boolean
    fun toPString(document: Document, project: Project, range: TextRange): PStringEx
    fun toPString(file: PsiFile, project: Project): PStringEx?
    fun toPString(vFile: VirtualFile, project: Project): PStringEx
    fun toPStringUnsafe(any: Any, project: Project?, range: TextRange?): String?
    fun readVirtualFile(vFile: VirtualFile, project: Project): PStringEx
    fun privacyMessage(): String
}
