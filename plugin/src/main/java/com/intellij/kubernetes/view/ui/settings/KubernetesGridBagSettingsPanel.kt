package com.intellij.kubernetes.view.ui.settings

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.GridBag
import com.intellij.util.ui.JBUI
import org.jetbrains.annotations.Nls
import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JPanel

/**
 * Settings panel laid out in a grid bag: a label in the first cell of a line and its component in
 * the second.
 */
abstract class KubernetesGridBagSettingsPanel : KubernetesSettingsPanel() {

  init {
    layout = GridBagLayout()
  }

  protected fun createGridBag(): GridBag =
    GridBag()
      .setDefaultAnchor(GridBagConstraints.LINE_START)
      .setDefaultInsets(0, 0, DEFAULT_VGAP, DEFAULT_HGAP)
}

private val DEFAULT_VGAP: Int get() = JBUI.scale(4)
private val DEFAULT_HGAP: Int get() = JBUI.scale(8)
private val LARGE_VGAP: Int get() = JBUI.scale(12)

/**
 * Adds a new line with the label in the first cell and the component, stretched, in the second.
 */
internal fun add(panel: JPanel, label: @Nls String, component: Component, gridBag: GridBag) {
  panel.add(JBLabel(label), gridBag.nextLine().next())
  panel.add(component, gridBag.next().fillCellHorizontally().weightx(1.0))
}

/**
 * Adds the component on a new line under the components of the lines above, covering the rest of
 * the line, with the default gap above it.
 */
internal fun coverLineDefaultVGap(panel: JPanel, component: Component, gridBag: GridBag) {
  panel.add(component, gridBag.nextLine().next().next().coverLine().insets(DEFAULT_VGAP, 0, DEFAULT_VGAP, 0))
}

/**
 * Adds a new line with the label component in the first cell and the component, stretched, in the second.
 */
internal fun add(panel: JPanel, label: Component, component: Component, gridBag: GridBag) {
  panel.add(label, gridBag.nextLine().next())
  panel.add(component, gridBag.next().fillCellHorizontally().weightx(1.0))
}

/**
 * Adds the component on a new line covering the whole line, with a large gap above it.
 */
internal fun coverLineLargeVGap(panel: JPanel, component: Component, gridBag: GridBag) {
  panel.add(component, gridBag.nextLine().next().coverLine().insets(LARGE_VGAP, 0, DEFAULT_VGAP, 0))
}
