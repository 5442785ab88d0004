// Stand-in for the IDE platform's text range, which can't be had here.
package com.intellij.openapi.util

/**
 * This stub has no range check, unlike the platform's TextRange, which asserts that the offsets
 * are not negative and that the start is not past the end.
 */
class TextRange(val startOffset: Int, val endOffset: Int)
