/*
 * Wraps one Kubernetes secret as a services-view node, passing the namespaced base descriptor the
 * secret, no icon, and a mapper chosen by the all-namespaces flag.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesSecretMapper
import com.intellij.kubernetes.view.ui.KubernetesSecretContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.models.V1Secret

/**
 * The base class supplies the disposable, and the factory builds the secret's content with the
 * same project and flag.
 */
class KubernetesSecretServiceViewDescriptor(secret: V1Secret, parentDisposable: Disposable, project: Project, isAllNamespaces: Boolean)
    : KubernetesNamespacedResourceServiceViewDescriptor<V1Secret, KubernetesSecretContent>(secret,
        null,
        parentDisposable,
        project,
        KubernetesSecretMapper.getInstance(isAllNamespaces),
        { disposable -> KubernetesSecretContent(secret, disposable, project, isAllNamespaces) })
