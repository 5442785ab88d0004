/*
 * Implements the deprecated CloudPrivacyAPI by delegating to the AI privacy helpers. Document
 * text, project-relative paths and file contents are read through privacySafe wrappers, unwrapped
 * and rewrapped as PString values. Exclusion and ignore checks forward to CompletionPrivacyUtils
 * and isAiIgnoreBlocked, and no method keeps state.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.ml.inline.completion.api.CloudPrivacyAPI
import com.intellij.ml.inline.completion.api.PStringEx
import com.intellij.ml.llm.completion.CompletionPrivacyUtils
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.privacy.isAiIgnoreBlocked
import com.intellij.ml.llm.privacy.extensions.privacySafe
import com.intellij.ml.llm.privacy.fileContentReaders.ContentsRedactor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.annotations.ApiStatus

@Deprecated("Use API from AIA directly")
@ApiStatus.ScheduledForRemoval
object CloudPrivacyImpl : CloudPrivacyAPI {
  /**
   * Yields false when the editor has no backing virtual file, because the safe call gives null and
   * null == true is false; otherwise the privacy utility decides.
   */
  override fun isExcludedViaPrivacy(req: InlineCompletionRequest): Boolean = req.editor.virtualFile?.let { CompletionPrivacyUtils.isExcludedViaPrivacy(req) } == true

  @RequiresReadLock
  override fun isIgnored(file: VirtualFile, project: Project): Boolean {
    return isAiIgnoreBlocked(project, file)
  }

  override fun toPString(document: Document, project: Project, range: TextRange): PStringEx {
    val privacySafe = document.privacySafe(project)
    val text = privacySafe.getText(range)
    return PString(text.unwrap())
  }

  override fun toPString(file: PsiFile, project: Project): PStringEx? {
    // Returns null, not an empty PString, when the PSI file has no virtual file or no relative
    // path, unlike the VirtualFile overload below.
    return file.virtualFile?.privacySafe(project)?.getProjectRelativePath()?.unwrap()?.let { PString(it) }
  }

  override fun toPString(vFile: VirtualFile, project: Project): PStringEx {
    val path = vFile.privacySafe(project).getProjectRelativePath()
    // A null relative path falls back to PString.EMPTY, so this overload never returns null.
    return path?.unwrap()?.let { PString(it) } ?: PString.EMPTY
  }

  override fun toPStringUnsafe(any: Any, project: Project?, range: TextRange?): String? = null

  override fun readVirtualFile(vFile: VirtualFile, project: Project): PStringEx {
    val content = vFile.privacySafe(project).readText()
    return PString(content.unwrap())
  }

  override fun privacyMessage(): String {
    return ContentsRedactor.PRIVACY_MESSAGE.unwrap()
  }
}
