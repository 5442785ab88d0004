// Stand-in for the IDE platform's UI DSL row, which can't be had here.
package com.intellij.ui.dsl.builder

import javax.swing.JPanel

/** A row of a settings panel: what is added to it goes into [panel]. */
class Row(val panel: JPanel = JPanel())
