/*
 * Lets the user choose which log columns are shown: timestamp, source and message. update enables
 * the action only while a logs manager exists, its state manager is not disposed and the API model
 * is connected. actionPerformed builds three checkboxes seeded from the current presentation
 * settings and shows them in a popup. When the popup closes, the choices are written back to the
 * settings state flow and a usage event is logged for each column.
 */
package com.intellij.kubernetes.logs.actions

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.logs.KubernetesLogPresentationSettings
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBCheckBox
import java.awt.GridLayout
import java.awt.event.MouseEvent
import javax.swing.JPanel

class ToggleLogColumnsAction: DumbAwareAction() {

  /**
   * update only reads logs manager state, so it runs on a background thread instead of the UI
   * thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val logsManager = logManager(e)
    if (logsManager == null
        || logsManager.isStateManagerDisposed
        || !logsManager.apiModel.isConnected
    ) {
      // Only isEnabled is cleared here, so visibility stays as it was. The else branch sets both
      // enabled and visible.
      e.presentation.isEnabled = false
    }
    else {
      e.presentation.isEnabledAndVisible = true
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The action ends silently if no logs manager is available when it runs.
    val logsManager = logManager(e) ?: return

    KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED
      .log(logsManager.apiModel.project, "logs-select-columns-action")

    // Each checkbox starts from the value currently in the state flow, so reopening the popup
    // shows the last applied choice.
    val timestampCheckbox = JBCheckBox(
      KubernetesBundle.message("k8s.logs.select.log.columns.action.checkbox.show.timestamp"),
      logsManager.stateManager.presentationSettingsStateFlow.value.showTimestamp
    )
    val sourceCheckbox = JBCheckBox(
      KubernetesBundle.message("k8s.logs.select.log.columns.action.checkbox.show.source"),
      logsManager.stateManager.presentationSettingsStateFlow.value.showSource
    )
    val messageCheckbox = JBCheckBox(
      KubernetesBundle.message("k8s.logs.select.log.columns.action.checkbox.show.message"),
      logsManager.stateManager.presentationSettingsStateFlow.value.showMessage
    )

    // Three rows and one column stack the checkboxes vertically in timestamp, source, message
    // order.
    val panel = JPanel(GridLayout(3, 1))
    panel.add(timestampCheckbox)
    panel.add(sourceCheckbox)
    panel.add(messageCheckbox)

    // The popup can be closed by clicking outside, opening another window or pressing the cancel
    // key. No path is treated as a confirm.
    val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(panel, panel)
      .setTitle(KubernetesBundle.message("k8s.logs.select.log.columns.action.popup.title.toggle.log.columns"))
      .setFocusable(true)
      .setRequestFocus(true)
      .setMovable(true)
      .setResizable(true)
      .setCancelOnClickOutside(true)
      .setCancelOnOtherWindowOpen(true)
      .setCancelKeyEnabled(true)
      .setModalContext(false)
      .createPopup()

    popup.addListener(object : JBPopupListener {
      override fun onClosed(event: LightweightWindowEvent) {
        // This runs on every close, including cancel, because the close event is not checked.
        // Arguments are positional in timestamp, source, message order, so the order must match
        // the settings constructor.
        logsManager.stateManager.presentationSettingsStateFlow.value = KubernetesLogPresentationSettings(
          timestampCheckbox.isSelected,
          sourceCheckbox.isSelected,
          messageCheckbox.isSelected
        )
        triggerUsageCollector()
      }

      // Logs one selected or excluded event per column, so every close records exactly three
      // events.
      private fun triggerUsageCollector() {
        if (timestampCheckbox.isSelected) {
          KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED
            .log(logsManager.apiModel.project, "logs-timestamp-column-selected")
        } else {
          KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED
            .log(logsManager.apiModel.project, "logs-timestamp-column-excluded")
        }

        if (sourceCheckbox.isSelected) {
          KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED
            .log(logsManager.apiModel.project, "logs-source-column-selected")
        } else {
          KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED
            .log(logsManager.apiModel.project, "logs-source-column-excluded")
        }

        if (messageCheckbox.isSelected) {
          KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED
            .log(logsManager.apiModel.project, "logs-message-column-selected")
        } else {
          KubernetesUsageTriggerCollector.LOGS_API_ACTION_TRIGGERED
            .log(logsManager.apiModel.project, "logs-message-column-excluded")
        }
      }
    })

    val inputEvent = e.inputEvent
    // A mouse-triggered action anchors the popup at the click point. Keyboard and other triggers
    // centre it in the focused window.
    if (inputEvent is MouseEvent) {
      popup.show(RelativePoint(inputEvent))
    } else {
      popup.showInFocusCenter()
    }
  }

}
