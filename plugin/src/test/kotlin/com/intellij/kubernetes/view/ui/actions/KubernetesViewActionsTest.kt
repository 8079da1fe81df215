/*
 * Performs or lists registered actions and groups, looked up through ActionManager, as the IDE
 * would. The first test performs the first child of a namespaces group that was filled not from
 * the cluster, then the single action of a model-loading error notification. It expects the last
 * two settings pages recorded by ShowSettingsUtil, in that order. The second test checks that the
 * node toolbar holds the namespace and refresh actions, and that the file and Helm groups hold
 * exactly the given actions, in order.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.config.KubernetesConfigurable
import com.intellij.kubernetes.ui.createModelLoadingErrorNotification
import com.intellij.kubernetes.view.ui.settings.KubernetesViewConfigurable
import com.intellij.kubernetes.withHost
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Jobs: the actions the view, its notifications and the editor's menus look up are registered, and each stands where a user reaches it. */
class KubernetesViewActionsTest {
  /**
   * The event's data context holds only the project.
   */
  private fun perform(action: AnAction, project: Project) =
    action.actionPerformed(AnActionEvent.createFromDataContext("test", null, SimpleDataContext.getProjectContext(project)))

  /**
   * The cast fails if groupId names an action that is not a group; children are read without an
   * event.
   */
  private fun children(groupId: String) = (ActionManager.getInstance().getAction(groupId) as ActionGroup).getChildren(null).toList()

  @Test
  fun `the namespaces popup after a failed fetch and the model-loading error open their settings pages`() {
    withHost { application ->
      val project = application.openProject(Files.createTempDirectory("project"))
      val group = NamespacesGroup()
      // Filled with fromCluster = false, as after a failed fetch; the first child is expected to
      // open the view's settings page.
      group.updateChildren(setOf("dev"), fromCluster = false, showAllNamespace = true) { _, _ -> }
      perform(group.childActionsOrStubs.first(), project)
      perform(createModelLoadingErrorNotification("no model").actions.single(), project)
      // takeLast(2) limits the check to the two pages opened here, in call order.
      assertEquals(listOf(KubernetesViewConfigurable::class.java.name, KubernetesConfigurable::class.java.name),
                   ShowSettingsUtil.getInstance().opened.takeLast(2))
    }
  }

  @Test
  fun `the tree's actions stand in its node toolbar and menu, the actions on files and charts in the editor's and project view's menus`() {
    withHost {
      val manager = ActionManager.getInstance()
      // containsAll ignores order and any other toolbar actions, while the group checks below need
      // exactly these actions in this order.
      assertTrue(createNodeCommonActionsForToolbar().getChildren(null).toList()
                   .containsAll(listOf("Kubernetes.Namespaces", "Kubernetes.RefreshModel", "Kubernetes.RefreshConfiguration").map(manager::getAction)))
      assertEquals(listOf("Kubernetes.Apply", "Kubernetes.Delete", "Kubernetes.SetCurrentContext").map(manager::getAction), children("Kubernetes.FileActions"))
      assertEquals(listOf("Kubernetes.HelmLint", "Kubernetes.HelmDependencyUpdate", "Kubernetes.HelmViewTemplateRender", "Kubernetes.HelmConfigureParameters")
                     .map(manager::getAction), children("Kubernetes.HelmActions"))
    }
  }
}
