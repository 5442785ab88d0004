// Stand-in for the IDE platform's data manager, which can't be had here.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component
import javax.swing.JComponent

/** Data contexts over Swing components: a value is the nearest client property of that name, up the parents. */
class DataManager {
    fun getDataContext(component: Component): DataContext = DataContext { dataId ->
        generateSequence(component) { it.parent }.firstNotNullOfOrNull { (it as? JComponent)?.getClientProperty(dataId) }
    }

    companion object {
        private val instance = DataManager()

        fun getInstance(): DataManager = instance
    }
}
