// Stand-in for the IDE platform's virtual file, which can't be had here.
package com.intellij.openapi.vfs

import java.nio.file.Path

/** A file of the IDE's virtual file system, over a path on disk. */
class VirtualFile(val path: Path)
