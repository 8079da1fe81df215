package com.intellij.kubernetes.model

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * The project's map object query, as the host creates it with the service's coroutine scope.
 */
internal class QueryJointMapResourcesCSSImpl(project: Project, coroutineScope: CoroutineScope) : QueryJointMapResourcesCSS(project, coroutineScope)
