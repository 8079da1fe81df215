/*
 * Builds the service-view node for one Deployment by configuring the generic namespaced-resource
 * descriptor with the deploy icon, a deployment mapper and a content factory.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.view.mappers.KubernetesDeploymentMapper
import com.intellij.kubernetes.view.ui.KubernetesDeploymentContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.models.V1Deployment

/**
 * isAllNamespaces selects both the mapper instance and how KubernetesDeploymentContent is built.
 * The content receives the original deployment together with the mapped value.
 */
class KubernetesDeploymentServiceViewDescriptor(
    deployment: V1Deployment,
    parentDisposable: Disposable,
    project: Project,
    isAllNamespaces: Boolean
) : KubernetesNamespacedResourceServiceViewDescriptor<V1Deployment, KubernetesDeploymentContent>(
    resource = deployment,
    icon = AllIcons.Nodes.Deploy,
    parentDisposable = parentDisposable,
    project = project,
    mapper = KubernetesDeploymentMapper.getInstance(isAllNamespaces),
    valueToContent = { KubernetesDeploymentContent(deployment, it, project, isAllNamespaces) }
)
