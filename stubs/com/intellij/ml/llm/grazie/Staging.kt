// Stand-in for the rest of the assistant plug-in (its server environment), which can't be had here.
package com.intellij.ml.llm.grazie

/** Whether the assistant talks to the staging servers; the host sets it. */
@Volatile
var grazieIsStaging: Boolean = false
