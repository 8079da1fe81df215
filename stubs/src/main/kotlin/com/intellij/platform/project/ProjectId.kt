/* Stand-in for the IDE host: the id of a project that crosses the RPC, and the way back to the project. */
package com.intellij.platform.project

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import kotlinx.serialization.Serializable

@Serializable
data class ProjectId(val serializedValue: String)

fun Project.projectId(): ProjectId = ProjectId(locationHash)

fun ProjectId.findProjectOrNull(): Project? = ProjectManager.getInstance().openProjects.firstOrNull { it.locationHash == serializedValue }
