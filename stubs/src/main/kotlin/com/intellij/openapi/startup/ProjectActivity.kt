/* Stand-in for the IDE host: work that runs once a project is open (extension postStartupActivity). */
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
