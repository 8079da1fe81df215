/*
 * Base for virtual grouping nodes in the Kubernetes services view whose children are
 * cached-value-based contributors. A subclass supplies the node's name, icon and refresh settings,
 * which feed one descriptor whose toolbar is built on first request. Per-project and per-child
 * descriptors are delegated to KubernetesServiceViewContributorBased.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.kubernetes.client.model.KubernetesCachedValue
import com.intellij.kubernetes.client.model.KubernetesDefaultClientApiModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import javax.swing.Icon

abstract class KubernetesVirtualNodeServiceViewContributor(
  descriptorName: String,
  descriptorIcon: Icon,
  refreshActionDescription: String,
  refreshActionValueGetters: Array<KubernetesDefaultClientApiModel.() -> KubernetesCachedValue<*>>,
  parentDisposable: Disposable,
  project: Project
) : KubernetesServiceViewContributorBase<KubernetesCachedValueBasedServiceViewContributor<*, *>>(parentDisposable),
    KubernetesServiceViewContributorBased<KubernetesCachedValueBasedServiceViewContributor<*, *>> {

  /**
   * Each instance holds a single descriptor that getViewDescriptor() returns every time.
   */
  private val descriptor: SimpleServiceViewDescriptor = object : SimpleServiceViewDescriptor(descriptorName, descriptorIcon) {

    // Lazy, so createToolbarActions runs only on the first toolbar request, and the same group is
    // reused afterwards.
    private val toolbarActions: DefaultActionGroup by lazy {
      // The label selects the outer contributor, because a bare this here would be the anonymous
      // descriptor.
      createToolbarActions(this@KubernetesVirtualNodeServiceViewContributor,
                           project,
                           refreshActionDescription,
                           refreshActionValueGetters,
                           descriptorName,
                           descriptorIcon)
    }

    override fun getToolbarActions(): ActionGroup = toolbarActions
  }

  override fun getViewDescriptor(): ServiceViewDescriptor = descriptor

  // All instances of the same class are treated as equal
  override fun equals(other: Any?) = this::class.java == other?.let { it::class.java }

  /**
   * Hashes the class, so instances that equals treats as equal also get equal hash codes.
   */
  override fun hashCode() = javaClass.hashCode()

  /**
   * Both supertypes reach this member, so the qualified super call selects the
   * KubernetesServiceViewContributorBased implementation.
   */
  override fun getViewDescriptor(project: Project): ServiceViewDescriptor =
    super<KubernetesServiceViewContributorBased>.getViewDescriptor(project)

  /**
   * Uses the same explicit delegation for the descriptor of one child contributor.
   */
  override fun getServiceDescriptor(
    project: Project,
    serviceContributor: KubernetesCachedValueBasedServiceViewContributor<*, *>
  ): ServiceViewDescriptor =
    super<KubernetesServiceViewContributorBased>.getServiceDescriptor(project, serviceContributor)
}
