// Stand-in for the rest of the assistant plug-in (its inline progress indicator), which can't be had here.
package com.intellij.ml.llm.editor.backend.progress

import com.intellij.openapi.editor.Editor
import java.util.concurrent.ConcurrentHashMap

/** The progress indicator in the editor: it shows while an editor has a running token. */
class BackendInlineProgressIndicator {
    private val running = ConcurrentHashMap<Editor, MutableSet<String>>()

    fun startIndicator(editor: Editor, token: String) {
        running.computeIfAbsent(editor) { ConcurrentHashMap.newKeySet() } += token
    }

    fun stopIndicator(editor: Editor, token: String) {
        running.computeIfPresent(editor) { _, tokens -> tokens.apply { remove(token) }.ifEmpty { null } }
    }

    fun runningTokens(editor: Editor): Set<String> = running[editor].orEmpty().toSet()

    companion object {
        private val instance = BackendInlineProgressIndicator()

        fun getInstance(): BackendInlineProgressIndicator = instance
    }
}
