// Stand-in for the rest of the assistant plug-in (its privacy-safe readers), which can't be had here.
package com.intellij.ml.llm.privacy.extensions

import com.intellij.ml.llm.privacy.PrivacySafeString
import com.intellij.ml.llm.privacy.fileContentReaders.ContentsRedactor
import com.intellij.ml.llm.privacy.isAiIgnoreBlocked
import com.intellij.ml.llm.privacy.projectRelativePath
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files

/** A document's text as it may be sent out: redacted when its file is ignored. */
class PrivacySafeDocument(private val document: Document, private val project: Project) {
    fun getText(range: TextRange): PrivacySafeString {
        val file = document.virtualFile
        return if (file != null && isAiIgnoreBlocked(project, file)) ContentsRedactor.PRIVACY_MESSAGE else PrivacySafeString(document.getText(range))
    }
}

/** A file as it may be sent out: its project-relative path, and its text, redacted when it is ignored. */
class PrivacySafeFile(private val file: VirtualFile, private val project: Project) {
    fun getProjectRelativePath(): PrivacySafeString? =
        projectRelativePath(project, file)?.let { PrivacySafeString(it.joinToString("/")) }

    fun readText(): PrivacySafeString =
        if (isAiIgnoreBlocked(project, file)) ContentsRedactor.PRIVACY_MESSAGE else PrivacySafeString(Files.readString(file.path))
}

fun Document.privacySafe(project: Project): PrivacySafeDocument = PrivacySafeDocument(this, project)

fun VirtualFile.privacySafe(project: Project): PrivacySafeFile = PrivacySafeFile(this, project)
