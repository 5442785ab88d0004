// Stand-in for the IDE platform's editor and document, which can't be had here.
package com.intellij.openapi.editor

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.project.Project

/** An editor open on [virtualFile] in [project]. */
class Editor(val project: Project?, val virtualFile: VirtualFile?)

/** A document's text, and the file it was loaded from. */
class Document(val text: String, val virtualFile: VirtualFile? = null) {
    fun getText(range: TextRange): String = text.substring(range.startOffset, range.endOffset)
}
