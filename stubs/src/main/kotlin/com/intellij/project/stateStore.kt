/* Stand-in for the IDE host: a project's settings store, of which the code reads the workspace id. */
package com.intellij.project

import com.intellij.openapi.project.Project

class ProjectStore(private val project: Project) {
  /** Names the project's workspace: stable for the project's folder. */
  val projectWorkspaceId: String? get() = project.locationHash
}

val Project.stateStore: ProjectStore get() = ProjectStore(this)
