/*
 * Provides the root Kubernetes node of the services view and its children. The children are the
 * contributors kept in a per-project holder, plus the Helm console contributor while it is active.
 * A private descriptor object describes the root. It is also a tool-window descriptor, so its id
 * and display name serve as the tool window id and stripe title. Data requests for the node go to
 * the delete-resource data provider.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewNonActivatingDescriptor
import com.intellij.execution.services.ServiceViewToolWindowDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.HelmConsoleManager
import com.intellij.kubernetes.view.ui.actions.KubernetesDeleteResourceProvider
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.containers.addIfNotNull
import javax.swing.Icon

class KubernetesServiceViewContributor : KubernetesServiceViewContributorBased<ServiceViewContributor<*>> {

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = KubernetesServiceViewDescriptor

  /**
   * Builds a new list on each call, so later changes to the holder or the Helm state show up the
   * next time children are requested.
   */
  override fun getServices(project: Project): List<ServiceViewContributor<*>> {
    val contributors = mutableListOf<ServiceViewContributor<*>>()
    contributors.addAll(KubernetesServiceViewContributorServicesHolder.getInstance(project).services)
    // takeIf drops the Helm contributor when it is inactive, and addIfNotNull skips a null. The
    // list therefore ends with at most one Helm entry, after all of the holder's contributors.
    project.service<HelmConsoleManager>().serviceViewContributor.takeIf { it.isActive }?.let { contributors.addIfNotNull(it) }
    return contributors
  }

  private object KubernetesServiceViewDescriptor : SimpleServiceViewDescriptor(
    KubernetesBundle.message("KubernetesServiceViewContributor.Descriptor.name"),
    KubernetesIcons.Kubernetes_Y, "Kubernetes"
  ), ServiceViewNonActivatingDescriptor, ServiceViewToolWindowDescriptor {

    /**
     * The id is the fixed string "Kubernetes" passed to the super constructor, and it is reused as
     * the tool window id.
     */
    override fun getToolWindowId(): String = id!!
    override fun getToolWindowIcon(): Icon = KubernetesIcons.ToolWindowKubernetes
    /**
     * The stripe title is the localized name from the bundle message passed to the super
     * constructor.
     */
    override fun getStripeTitle() = presentation.presentableText!!
    override fun getDataProvider(): DataProvider = KubernetesDeleteResourceProvider.dataProvider
  }
}
