/*
 * Describes one Role: no icon, a Role mapper chosen by `isAllNamespaces`, and role content built
 * lazily from the role captured here when the base class first needs it.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesRoleMapper
import com.intellij.kubernetes.view.ui.KubernetesRoleContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.models.V1Role

class KubernetesRoleServiceViewDescriptor(
    role: V1Role, 
    parentDisposable: Disposable, 
    project: Project,
    isAllNamespaces: Boolean
) : KubernetesNamespacedResourceServiceViewDescriptor<V1Role, KubernetesRoleContent>(
    role, 
    icon = null, 
    parentDisposable, 
    project,
    mapper = KubernetesRoleMapper.getInstance(isAllNamespaces), 
    { KubernetesRoleContent(role, it, project, isAllNamespaces) }
)
