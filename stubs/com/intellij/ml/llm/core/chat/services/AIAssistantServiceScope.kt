// Stand-in for the rest of the assistant plug-in (its service scopes), which can't be had here.
package com.intellij.ml.llm.core.chat.services

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job

/** The assistant's coroutine scopes: one for the application, and a child of it for each project. */
object AIAssistantServiceScope {
    private val application = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val projects = ConcurrentHashMap<Project, CoroutineScope>()

    fun getScope(): CoroutineScope = application

    fun getScope(project: Project): CoroutineScope = projects.computeIfAbsent(project) {
        CoroutineScope(application.coroutineContext + SupervisorJob(application.coroutineContext.job))
    }
}
