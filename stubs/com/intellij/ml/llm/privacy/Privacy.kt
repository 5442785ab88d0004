// Stand-in for the rest of the assistant plug-in (its privacy checks and .aiignore), which can't be had here.
package com.intellij.ml.llm.privacy

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path

/** A string that may be sent out: it passed the privacy checks. */
class PrivacySafeString(private val value: String) {
    fun unwrap(): String = value
}

/** The path of [file] under the project's folder, or null outside it. */
fun projectRelativePath(project: Project, file: VirtualFile): Path? {
    val base = Path.of(project.basePath ?: return null).toAbsolutePath().normalize()
    val path = file.path.toAbsolutePath().normalize()
    return if (path.startsWith(base) && path != base) base.relativize(path) else null
}

/**
 * Whether a pattern of the project's .aiignore (glob lines; `#` comments) matches the file or a folder it is in.
 * A pattern without a slash matches a name at any depth, one with a slash the path from the project's folder.
 */
fun isAiIgnoreBlocked(project: Project, file: VirtualFile): Boolean {
    val relative = projectRelativePath(project, file) ?: return false
    val aiIgnore = Path.of(project.basePath!!).resolve(".aiignore")
    if (!Files.isRegularFile(aiIgnore)) return false
    val patterns = Files.readAllLines(aiIgnore).map { it.trim().trim('/') }.filter { it.isNotEmpty() && !it.startsWith("#") }
    val paths = (1..relative.nameCount).map { relative.subpath(0, it) }
    return patterns.any { pattern ->
        val matcher = FileSystems.getDefault().getPathMatcher("glob:$pattern")
        paths.any { matcher.matches(if ('/' in pattern) it else it.fileName) }
    }
}
