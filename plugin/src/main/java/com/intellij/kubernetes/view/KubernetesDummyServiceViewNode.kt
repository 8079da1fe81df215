/*
 * Puts one placeholder Kubernetes node in the Services view. The node lists no child services and
 * shows onboarding content instead. Its descriptor also acts as a tool window descriptor and a
 * deletable descriptor. Deleting it first turns off the advanced setting
 * "kubernetes.show.empty.node" and then fires a SERVICE_REMOVED event for this contributor.
 * Double-clicking the node runs the "Kubernetes.AddContexts" action.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.services.ServiceViewNonActivatingDescriptor
import com.intellij.execution.services.ServiceViewToolWindowDescriptor
import com.intellij.execution.services.SimpleServiceViewDescriptor
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.nodes.KubernetesOnboardingUiUtil
import com.intellij.kubernetes.view.ui.actions.KubernetesDeletableServiceViewDescriptor
import com.intellij.kubernetes.view.ui.actions.KubernetesDeleteResourceProvider
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project

import java.awt.event.MouseEvent

import javax.swing.Icon
import javax.swing.JComponent

class KubernetesDummyServiceViewNode : ServiceViewContributor<SimpleServiceViewDescriptor> {

  inner class ViewDescriptor(val project: Project) : SimpleServiceViewDescriptor(
    KubernetesBundle.message("KubernetesServiceViewContributor.Descriptor.name"), KubernetesIcons.Kubernetes_Y, "Kubernetes"),
                                                     ServiceViewNonActivatingDescriptor,
                                                     ServiceViewToolWindowDescriptor,
                                                     KubernetesDeletableServiceViewDescriptor {

    override fun getRemover(): Runnable = Runnable {
      AdvancedSettings.setBoolean("kubernetes.show.empty.node", false);
      fireKubernetesServiceChanged(project, ServiceEventListener.EventType.SERVICE_REMOVED, this@KubernetesDummyServiceViewNode)
    }

    override fun getDataProvider(): DataProvider = KubernetesDeleteResourceProvider.dataProvider

    /**
     * Built on the first call to getContentComponent and reused afterwards, so the onboarding UI
     * is created at most once per descriptor.
     */
    private val onboardingContent: JComponent by lazy { KubernetesOnboardingUiUtil.createOnboardingContentComponent(project) }

    override fun getContentComponent(): JComponent = onboardingContent

    /**
     * The non-null assertion throws NullPointerException if the descriptor has no id.
     */
    override fun getToolWindowId(): String = id!!

    override fun getToolWindowIcon(): Icon = KubernetesIcons.ToolWindowKubernetes

    /**
     * Throws NullPointerException if the presentation has no text; getDeletableName handles the
     * same null with a fallback instead.
     */
    override fun getStripeTitle(): String = presentation.presentableText!!

    /**
     * The cast throws if the registered action is missing or is not a DefaultActionGroup.
     */
    override fun getToolbarActions(): ActionGroup =
      ActionManager.getInstance().getAction("Kubernetes.CommonNodeActions") as DefaultActionGroup

    override fun getDeletableName(): String = presentation.presentableText ?: KubernetesBundle.message("KubernetesServiceViewContributor.Descriptor.name")

    /**
     * Always returns true, so the click counts as handled whether or not the action lookup found
     * anything.
     */
    override fun handleDoubleClick(event: MouseEvent) : Boolean {
      val action: AnAction? = ActionManager.getInstance().getAction("Kubernetes.AddContexts")
      ActionManager.getInstance().tryToExecute(action, event, null, "KubernetesDummyServiceViewNode", true);
      return true
    }

  }

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = ViewDescriptor(project)

  /**
   * The list is empty, so the view has no child services to describe; getServiceDescriptor throws
   * UnsupportedOperationException if it is called anyway.
   */
  override fun getServices(project: Project): List<SimpleServiceViewDescriptor> = emptyList()

  override fun getServiceDescriptor(project: Project, service: SimpleServiceViewDescriptor): ServiceViewDescriptor {
    throw UnsupportedOperationException()
  }

}
