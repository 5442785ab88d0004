// Stand-in for the IDE platform's project, which can't be had here.
package com.intellij.openapi.project

/** A project: its name and the folder it lives in. */
class Project(val name: String, val basePath: String?)
