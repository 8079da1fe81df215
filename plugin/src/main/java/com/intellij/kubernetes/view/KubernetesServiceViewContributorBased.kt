package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.openapi.project.Project

/**
 * A contributor whose services are contributors themselves: each child node is described by its
 * own view descriptor.
 */
interface KubernetesServiceViewContributorBased<T : ServiceViewContributor<*>> : ServiceViewContributor<T> {

  override fun getServiceDescriptor(project: Project, service: T): ServiceViewDescriptor = service.getViewDescriptor(project)
}
