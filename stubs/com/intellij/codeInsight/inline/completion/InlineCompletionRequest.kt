// Stand-in for the IDE platform's inline completion request, which can't be had here.
package com.intellij.codeInsight.inline.completion

import com.intellij.openapi.editor.Editor

/** A request for an inline completion in [editor]. */
class InlineCompletionRequest(val editor: Editor)
