package com.intellij.kubernetes.view.ui

import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.util.ui.JBUI
import io.kubernetes.client.common.KubernetesObject
import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * Read-only view of the value stored under one key of a key-value resource (config map, secret).
 * A missing value shows as empty text.
 */
class KubernetesKeyValueViewerPanel<T : KubernetesObject>(
  val project: Project,
  val key: String,
  value: String?,
  val resource: T
) : JPanel(BorderLayout()) {

  init {
    val textArea = JBTextArea(value.orEmpty()).apply {
      isEditable = false
      border = JBUI.Borders.empty(4)
    }
    add(JBScrollPane(textArea), BorderLayout.CENTER)
  }
}
