package com.intellij.kubernetes.telepresence

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import javax.swing.JScrollPane
import javax.swing.JTextArea

/**
 * The output part of the Debug with Telepresence dialog: a read-only text area that scrolls.
 */
internal class OutputLogPanel(parentDisposable: Disposable, project: Project) : JScrollPane(JTextArea().apply { isEditable = false })
