/*
 * Contributes Roles to the services view: `listLoader` selects `roles`, `listGetter` unwraps
 * `items`, and each Role becomes a descriptor under a roles panel, both built with the same
 * `isAllNamespaces` flag.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesRolesPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.models.V1Role
import io.kubernetes.client.models.V1RoleList

/**
 * Both the normal and failed icons are null, so the group carries no icon in either state; the
 * refresh action is described by its own bundle text.
 */
class KubernetesRolesServiceViewContributor(
    parentDisposable: Disposable,
    project: Project,
    isAllNamespaces: Boolean
) : KubernetesCachedValueBasedServiceViewContributor<V1Role, V1RoleList>(
    descriptorName = KubernetesBundle.getText("KubernetesRolesServiceViewContributor.descriptorName"),
    descriptorIcon = null,
    descriptorFailedIcon = null,
    actionDescription = KubernetesBundle.getText("KubernetesRolesServiceViewContributor.RefreshAction.description"),
    parentDisposable = parentDisposable,
    project = project,
    listLoader = { roles },
    listGetter =  { items },
    resourceDescriptorProducer = { resource, disposable -> KubernetesRoleServiceViewDescriptor(resource, disposable, project, isAllNamespaces) },
    panelProducer = { disposable -> KubernetesRolesPanel(disposable, project, isAllNamespaces) }
)
