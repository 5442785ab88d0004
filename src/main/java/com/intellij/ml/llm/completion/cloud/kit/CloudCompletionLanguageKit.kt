package com.intellij.ml.llm.completion.cloud.kit

/**
 * Registered per language under the extension point "com.intellij.ml.llm.completion.cloudLanguageKit": a
 * language with a kit takes part in cloud completion.
 */
open class CloudCompletionLanguageKit
