/*
 * Shows one Helm console as an entry in the services view, with no child services under it. The
 * first access to the console panel marks the entry active, which publishes a single service-added
 * event on the project message bus. It then builds the panel on the UI thread and ties the panel's
 * disposal to the project's model accessor. Both consoleView and the content component read
 * through that one lazy panel, so touching either one creates it. The toolbar holds one action
 * that reruns the execution manager's last repeatable request.
 */
package com.intellij.kubernetes.ui

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.ui.ConsoleView
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.KubernetesModelAccessor
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.KubernetesServiceViewContributor
import com.intellij.navigation.ItemPresentation
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.Icon
import javax.swing.JComponent

class HelmConsoleServiceViewContributor(val project: Project) : ServiceViewContributor<Unit>, ServiceViewDescriptor {

  companion object {
    /**
     * Shared by every instance, so every contributor shows the same bundle text and the Helm icon.
     */
    val myPresentation: ItemPresentation = object : ItemPresentation {
      override fun getPresentableText(): String = KubernetesBundle.message("HelmConsoleServiceViewContributor.presentation.text")
      override fun getIcon(unused: Boolean): Icon = KubernetesIcons.Helm
    }
  }

  /**
   * Goes from false to true at most once, because activate uses compareAndSet; only the first
   * caller publishes the added event, even across threads.
   */
  private val active = AtomicBoolean()

  /**
   * activate runs before the panel is built, so the service view hears of the entry before its
   * content exists. invokeAndWaitIfNeeded builds the Swing panel on the event dispatch thread and
   * blocks a background caller until it is done.
   */
  private val consolePanel: HelmPanel by lazy {
    activate()
    invokeAndWaitIfNeeded {
      HelmPanel(project).apply {
        // Disposing the model accessor disposes this panel, and through it the console view that
        // HelmPanel registers as its child.
        Disposer.register(KubernetesModelAccessor.getInstance(project), this)
      }
    }
  }

  private val toolbarActionGroup: DefaultActionGroup by lazy {
    val repeatCommandAction = object : DumbAwareAction() {
      // Asks for update to run on a background thread rather than the UI thread.
      override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
      override fun update(e: AnActionEvent) {
        val manager = e.project?.service<HelmExecutionManager>()
        val lastRepeatableRequest = manager?.lastRepeatableRequest
        e.presentation.apply {
          icon = AllIcons.Actions.Restart
          // Enabled only when a repeatable request exists and the manager is not busy; manager
          // cannot be null here, because a null manager leaves lastRepeatableRequest null.
          isEnabled = lastRepeatableRequest != null && !manager.isBusy
          val text = KubernetesBundle.message("HelmPanel.repeat.last.command.text")
          // With a request whose taskTitle is "install", the text becomes the bundle text followed
          // by ": install".
          this.text = if (lastRepeatableRequest != null) "$text: ${lastRepeatableRequest.taskTitle}" else text
        }
      }

      override fun actionPerformed(e: AnActionEvent) {
        // Saves first, so the rerun command reads edits that are still only in open editors.
        FileDocumentManager.getInstance().saveAllDocuments()
        e.project?.service<HelmExecutionManager>()?.executeLastCommand()
      }
    }
    DefaultActionGroup(repeatCommandAction)
  }

  val consoleView: ConsoleView
    get() = consolePanel.consoleView

  fun activate() {
    if (active.compareAndSet(false, true)) {
      // The event names this object as the service and KubernetesServiceViewContributor as the
      // contributor class it is added under.
      project.messageBus.syncPublisher(ServiceEventListener.TOPIC).handle(ServiceEventListener.ServiceEvent.createServiceAddedEvent(this, KubernetesServiceViewContributor::class.java, null))
    }
  }

  val isActive: Boolean
    get() = active.get()

  override fun getPresentation(): ItemPresentation = myPresentation
  override fun getContentComponent(): JComponent = consolePanel
  override fun getViewDescriptor(project: Project): ServiceViewDescriptor = this
  /**
   * With an empty list this entry shows only its own descriptor, and getServiceDescriptor throws
   * if it is asked for one.
   */
  override fun getServices(project: Project): MutableList<Unit> = Collections.emptyList()
  override fun getServiceDescriptor(project: Project, service: Unit): ServiceViewDescriptor = throw UnsupportedOperationException()

  override fun getToolbarActions(): ActionGroup = toolbarActionGroup
}
