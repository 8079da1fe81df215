package com.intellij.kubernetes.view.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.ui.components.JBScrollPane
import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JTable

/**
 * Panel that shows one table of resources in its center; its lifetime follows [parentDisposable].
 * The place name tells the toolbar and popup of one resource kind from those of another.
 */
abstract class KubernetesTableBasedPanel(parentDisposable: Disposable) : KubernetesBorderLayoutPanel(parentDisposable) {

  abstract fun getPlaceName(): String

  /**
   * Puts [table] in a scroll pane in the center and shows [actions] as its context menu.
   */
  protected fun addTable(table: JTable, actions: ActionGroup) {
    table.addMouseListener(object : MouseAdapter() {
      override fun mousePressed(e: MouseEvent) = showPopup(e)

      override fun mouseReleased(e: MouseEvent) = showPopup(e)

      private fun showPopup(e: MouseEvent) {
        if (!e.isPopupTrigger) return
        val popupMenu = ActionManager.getInstance().createActionPopupMenu("${getPlaceName()}#Popup", actions)
        popupMenu.setTargetComponent(this@KubernetesTableBasedPanel)
        popupMenu.component.show(e.component, e.x, e.y)
      }
    })
    add(JBScrollPane(table), BorderLayout.CENTER)
  }
}
