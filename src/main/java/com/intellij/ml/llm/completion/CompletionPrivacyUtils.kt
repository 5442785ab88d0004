package com.intellij.ml.llm.completion

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.ml.llm.privacy.isAiIgnoreBlocked

object CompletionPrivacyUtils {
  /**
   * Whether the AI-ignore rules of the editor's project block the editor's file.
   */
  fun isExcludedViaPrivacy(req: InlineCompletionRequest): Boolean {
    // With no project or no file there is nothing to check, so the request is not excluded.
    val project = req.editor.project ?: return false
    val file = req.editor.virtualFile ?: return false
    return isAiIgnoreBlocked(project, file)
  }
}
