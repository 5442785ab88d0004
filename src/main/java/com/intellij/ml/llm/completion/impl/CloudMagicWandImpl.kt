/*
 * Forwards start and stop of the deprecated CloudMagicWandAPI to the shared backend inline
 * progress indicator, passing the editor and token through unchanged; the object holds no state of
 * its own.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.ml.inline.completion.api.CloudMagicWandAPI
import com.intellij.ml.llm.editor.backend.progress.BackendInlineProgressIndicator
import com.intellij.openapi.editor.Editor
import org.jetbrains.annotations.ApiStatus

@Deprecated("Use API from AIA directly")
@ApiStatus.ScheduledForRemoval
object CloudMagicWandImpl : CloudMagicWandAPI {
  override fun start(editor: Editor, token: String) {
    BackendInlineProgressIndicator.getInstance().startIndicator(editor, token)
  }

  override fun stop(editor: Editor, token: String) {
    BackendInlineProgressIndicator.getInstance().stopIndicator(editor, token)
  }

}
