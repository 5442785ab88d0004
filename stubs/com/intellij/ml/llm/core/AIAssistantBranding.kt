// Stand-in for the rest of the assistant plug-in (its branding), which can't be had here.
package com.intellij.ml.llm.core

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AIAssistantBranding {
    val name: String = "Assistant"

    /** A blank 16x16 placeholder for the logo. */
    val Logo16Colored: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
