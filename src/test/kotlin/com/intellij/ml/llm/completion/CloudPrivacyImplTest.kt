/*
 * Checks CloudPrivacyImpl against a temporary project whose .aiignore lists a directory and a file
 * pattern. Ignored files are excluded from completion, and their text is replaced by
 * privacyMessage(). Other text passes through as a PString, and paths come out relative to the
 * project root. Files outside the project give null from the PsiFile overload and EMPTY from the
 * VirtualFile overload.
 */
package com.intellij.ml.llm.completion

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.completion.impl.CloudPrivacyImpl
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@Suppress("DEPRECATION")
class CloudPrivacyImplTest {
    @Test
    fun `ignored files are excluded and redacted, paths are project-relative`(@TempDir dir: Path) {
        // "# private" is a comment line. "secrets/" is expected to match the folder under src
        // (src/secrets/key.txt is ignored), and "*.env" matches prod.env at the root.
        Files.writeString(dir.resolve(".aiignore"), "# private\nsecrets/\n*.env\n")
        // This helper writes the file, creating its parent folders first, and only then wraps the
        // path in a VirtualFile.
        fun file(path: String, text: String) =
            VirtualFile(dir.resolve(path).also { Files.createDirectories(it.parent); Files.writeString(it, text) })
        val main = file("src/Main.kt", "fun main() = println(1)")
        val key = file("src/secrets/key.txt", "hunter2")
        val env = file("prod.env", "TOKEN=1")
        // The project's base path is the temporary folder, and relative paths are taken from it.
        val project = Project("demo", dir.toString())

        assertTrue(CloudPrivacyImpl.isIgnored(key, project))
        assertTrue(CloudPrivacyImpl.isIgnored(env, project))
        assertFalse(CloudPrivacyImpl.isIgnored(main, project))
        assertTrue(CloudPrivacyImpl.isExcludedViaPrivacy(InlineCompletionRequest(Editor(project, key))))
        assertFalse(CloudPrivacyImpl.isExcludedViaPrivacy(InlineCompletionRequest(Editor(project, main))))
        // An editor with no file is not excluded.
        assertFalse(CloudPrivacyImpl.isExcludedViaPrivacy(InlineCompletionRequest(Editor(project, null))))

        // TextRange(0, 10) takes the first ten characters, "fun main()".
        assertEquals(PString("fun main()"), CloudPrivacyImpl.toPString(Document("fun main() = println(1)", main), project, TextRange(0, 10)))
        // For an ignored file the range does not matter: the whole result is the privacy message,
        // not "hun".
        assertEquals(PString(CloudPrivacyImpl.privacyMessage()), CloudPrivacyImpl.toPString(Document("hunter2", key), project, TextRange(0, 3)))
        assertEquals(PString("src/Main.kt"), CloudPrivacyImpl.toPString(PsiFile(main), project))
        assertNull(CloudPrivacyImpl.toPString(PsiFile(null), project))
        val outside = VirtualFile(dir.resolveSibling("elsewhere.kt"))
        assertNull(CloudPrivacyImpl.toPString(PsiFile(outside), project))
        assertEquals(PString.EMPTY, CloudPrivacyImpl.toPString(outside, project))
        assertEquals(PString("fun main() = println(1)"), CloudPrivacyImpl.readVirtualFile(main, project))
        assertEquals(PString(CloudPrivacyImpl.privacyMessage()), CloudPrivacyImpl.readVirtualFile(key, project))
        // On the main file, the unsafe variant with a null range gives null.
        assertNull(CloudPrivacyImpl.toPStringUnsafe(main, project, null))
    }
}
