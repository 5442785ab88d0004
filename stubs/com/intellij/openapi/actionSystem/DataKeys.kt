// Stand-in for the IDE platform's data keys, which can't be had here.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

fun interface DataContext {
    fun getData(dataId: String): Any?
}

class DataKey<T>(val name: String) {
    @Suppress("UNCHECKED_CAST")
    fun getData(context: DataContext): T? = context.getData(name) as T?
}

object CommonDataKeys {
    /** The host puts the project on a component as the client property named by this key. */
    val PROJECT = DataKey<Project>("project")
}
