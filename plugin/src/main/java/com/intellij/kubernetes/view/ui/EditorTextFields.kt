package com.intellij.kubernetes.view.ui

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.EditorTextField
import org.jetbrains.yaml.YAMLFileType

/**
 * A multi-line YAML editor field backed by an in-memory file, so its document has a file and a
 * PSI file (for highlighting and inspections) and its text can be read as a kubeconfig.
 */
fun Project.createEditorTextField(): EditorTextField {
  val file = LightVirtualFile("kubeconfig.yaml", YAMLFileType.YML, "")
  val document = FileDocumentManager.getInstance().getDocument(file)!!
  return EditorTextField(document, this, YAMLFileType.YML, false, false)
}
