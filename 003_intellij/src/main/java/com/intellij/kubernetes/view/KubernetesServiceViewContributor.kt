/*
 * Supplies the Kubernetes root node of the services view and its children. getViewDescriptor
 * always returns the same singleton descriptor. Each call to getServices builds a fresh list from
 * the project's stored contributors and then appends the Helm console contributor, but only while
 * that contributor is active.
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

  /**
   * One shared descriptor for every project. It does not activate the view on its own, and it gets
   * its own tool window whose id is the descriptor id.
   */
  private object KubernetesServiceViewDescriptor
    : SimpleServiceViewDescriptor(
      KubernetesBundle.message("KubernetesServiceViewContributor.Descriptor.name"),
      KubernetesIcons.Kubernetes_Y, "Kubernetes"), ServiceViewNonActivatingDescriptor, ServiceViewToolWindowDescriptor {
    override fun getDataProvider(): DataProvider {
      // Routes data requests through the delete-resource provider, so delete actions can find what
      // to delete from this node.
      return KubernetesDeleteResourceProvider.dataProvider
    }

    // Returning null offers no remove action for this root node.
    override fun getRemover(): Runnable? {
      return null
    }

    override fun getToolWindowId(): String = id
    override fun getToolWindowIcon(): Icon = KubernetesIcons.ToolWindowKubernetes
    // The non-null assertion relies on the presentation text set from the bundle name and throws
    // if it is missing.
    override fun getStripeTitle(): String = presentation.presentableText!!
  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    return KubernetesServiceViewDescriptor
  }

  override fun getServices(project: Project): MutableList<out ServiceViewContributor<*>> {
    // A new list is built on every call, so the holder's own collection is never changed here.
    val result = mutableListOf<ServiceViewContributor<*>>()
    result.addAll(KubernetesServiceViewContributorServicesHolder.getInstance(project).services)

    val service = project.service<HelmConsoleManager>()
    val contributor = service.serviceViewContributor
    // An inactive Helm contributor is left out, so the Helm node appears only while the
    // contributor reports itself active.
    if (contributor.isActive) {
      result.addIfNotNull(contributor)
    }

    return result
  }
}
