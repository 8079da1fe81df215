package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.openapi.project.Project

/**
 * A contributor whose services are their own view descriptors (the leaves of the tree).
 */
interface KubernetesServiceViewContributorDescriptorBased<D : ServiceViewDescriptor> : ServiceViewContributor<D> {

  override fun getServiceDescriptor(project: Project, service: D): ServiceViewDescriptor = service
}
