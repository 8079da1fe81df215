/*
 * Asks the actions RPC service to run the create-template action for the given project, which it
 * identifies by its project id.
 */
package com.intellij.kubernetes.view.nodes

import com.intellij.kubernetes.splitApi.actionsRpc
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId

suspend fun createResourceTemplate(project: Project) {
    val actionsRpcService = actionsRpc()
    val projectId = project.projectId()
    actionsRpcService.performCreateTemplateAction(projectId)
}
