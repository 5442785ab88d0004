// Stand-in for the rest of the assistant plug-in (its content redactor), which can't be had here.
package com.intellij.ml.llm.privacy.fileContentReaders

import com.intellij.ml.llm.privacy.PrivacySafeString

object ContentsRedactor {
    /** What an ignored file reads as. */
    val PRIVACY_MESSAGE = PrivacySafeString("This content is excluded by the project's .aiignore")
}
