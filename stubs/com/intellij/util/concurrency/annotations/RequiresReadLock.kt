// Stand-in for the IDE platform's threading annotation, which can't be had here.
package com.intellij.util.concurrency.annotations

/** Marks code that runs under the IDE's read lock; the stand-in has no lock to check. */
@Target(AnnotationTarget.FUNCTION)
annotation class RequiresReadLock
