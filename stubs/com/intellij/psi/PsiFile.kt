// Stand-in for the IDE platform's PSI file, which can't be had here.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

class PsiFile(val virtualFile: VirtualFile?)
