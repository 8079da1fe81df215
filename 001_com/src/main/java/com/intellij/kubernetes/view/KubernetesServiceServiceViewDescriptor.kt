/*
 * Wraps one Kubernetes service as a services-view node, passing the namespaced base descriptor the
 * service, the services icon, and a mapper chosen by the all-namespaces flag.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesServiceMapper
import com.intellij.kubernetes.view.ui.KubernetesServiceContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import icons.KubernetesIcons
import io.kubernetes.client.models.V1Service

class KubernetesServiceServiceViewDescriptor(service: V1Service, parentDisposable: Disposable, project: Project, isAllNamespaces: Boolean)
    : KubernetesNamespacedResourceServiceViewDescriptor<V1Service, KubernetesServiceContent>(
        service,
        KubernetesIcons.Services,
        parentDisposable,
        project,
        KubernetesServiceMapper.getInstance(isAllNamespaces),
        { disposable -> KubernetesServiceContent(service, disposable, project, isAllNamespaces) })
