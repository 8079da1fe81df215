/*
 * Read-only editor that shows a node's Swing component inside a panel with empty-state text. The
 * constructor places the file's component in the panel centre. It also registers the editor for
 * disposal under the file's parent disposable, so the editor goes away with that parent. The panel
 * answers requests for the selected item with the object stored beside the component, so actions
 * in the tab can see the node. The editor reports itself as never modified and always valid, and
 * it ignores any state it is given.
 */
package com.intellij.kubernetes.view.inEditor

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.ui.components.JBPanelWithEmptyText

import java.awt.BorderLayout
import java.beans.PropertyChangeListener

import javax.swing.JComponent

internal class KubernetesContentEditor(private val currentFile: KubernetesServicesContentLightVirtualFile) : UserDataHolderBase(),
                                                                                                            FileEditor {
  private val myPanel: MyPanel
  private var currentSelected: Any? = null
  private var currentComponent: JComponent? = null

  init {
    myPanel = MyPanel(BorderLayout())
    updateComponent(currentFile.component, currentFile.selected)
    Disposer.register(currentFile.parentDisposable, this)
  }

  override fun dispose() {}
  override fun getFile(): KubernetesServicesContentLightVirtualFile {
    return currentFile
  }

  override fun getComponent(): JComponent {
    return myPanel
  }

  /**
   * Focus goes to the embedded component rather than to the surrounding panel.
   */
  override fun getPreferredFocusedComponent(): JComponent? {
    return currentComponent?.let { it }
  }

  override fun getName(): String {
    return currentFile.getName()
  }

  override fun setState(state: FileEditorState) {}
  override fun isModified(): Boolean {
    return false
  }

  override fun isValid(): Boolean {
    return true
  }

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  override fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  /**
   * The previous component is removed before the new one is added, so the CENTER slot holds one
   * child. The selection is updated at the same time so that getData matches what is shown.
   */
  private fun updateComponent(newComponent: JComponent, selected: Any) {
    currentComponent?.let { myPanel.remove(it) }
    currentComponent = newComponent
    myPanel.add(newComponent, BorderLayout.CENTER)
    currentSelected = selected
  }

  private inner class MyPanel(layout: BorderLayout?) : JBPanelWithEmptyText(layout), DataProvider {
    init {
      withEmptyText(KubernetesBundle.message("empty.content.editor.text"))
    }

    override fun getData(dataId: String): Any? {
      // Every other data key yields null.
      if (PlatformDataKeys.SELECTED_ITEM.`is`(dataId)) return currentSelected
      return null
    }
  }
}
