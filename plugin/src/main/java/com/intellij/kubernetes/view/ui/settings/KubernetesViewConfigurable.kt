/*
 * Builds the Kubernetes settings page as five titled groups, each holding one project settings
 * panel. Each panel is placed through toCell, which stretches it across the row and passes the
 * page's apply, reset and modified checks to that panel. The tool locations, configuration and
 * logs panels are registered with the configurable's disposable, so they are disposed together
 * with the page.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel

internal class KubernetesViewConfigurable(val project: Project)
  : BoundConfigurable(KubernetesBundle.message("KubernetesViewConfigurable.displayName")) {

  override fun createPanel(): DialogPanel =
    panel {
      val toolsPanel = KubernetesToolLocationsPanel(project)
      group(KubernetesBundle.message("KubernetesViewConfigurable.toolLocations.title")) {
        row {
          // The !! assumes the configurable's disposable already exists when createPanel runs;
          // otherwise it throws a NullPointerException.
          Disposer.register(disposable!!, toolsPanel)
          toCell(toolsPanel)
        }
      }
      group(KubernetesBundle.message("KubernetesViewConfigurable.configurationRow.title")) {
        row {
          // Obtained from a factory rather than a constructor, then tied to the page's lifetime in
          // the same way as the tool locations panel.
          val panel = KubernetesConfigurationSettingsPanel.createComponent(project)
          Disposer.register(disposable!!, panel)
          toCell(panel)
        }
      }
      group(KubernetesBundle.message("KubernetesViewConfigurable.podShellRow.title")) {
        row {
          toCell(KubernetesPodShellSettingsPanel(project))
        }
      }
      group(KubernetesBundle.message("KubernetesViewConfigurable.logsRow.title")) {
        row {
          val panel = KubernetesLogsSettingsPanel(project)
          Disposer.register(disposable!!, panel)
          toCell(panel)
        }
      }
      group(KubernetesBundle.message("KubernetesViewConfigurable.namespacesRow.title")) {
        row {
          toCell(KubernetesNamespacesSettingsPanel(project))
        }
      }
    }

}

// binds the settings panel's apply/reset/modified state to the row's cell
private fun Row.toCell(panel: KubernetesSettingsPanel): Cell<KubernetesSettingsPanel> =
  cell(panel)
    .align(AlignX.FILL)
    .onApply { panel.apply() }
    .onReset { panel.reset() }
    .onIsModified { panel.isModified }
