/*
 * Opens a project, checks that showing content in an editor is off by default, then calls
 * showContentInEditor twice with the same id, pods. The first call opens one
 * KubernetesContentEditor, whose component becomes the parent of the given label. The second call,
 * with another label, leaves that one editor as the only one open. Disposing the parent disposable
 * ends the test.
 */
package com.intellij.kubernetes.view.inEditor

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.withHost
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JLabel

/** Job: show a Services view node's content (its table or panel) in the view by default, or in an editor tab. */
class KubernetesContentInEditorTest {
  @Test
  fun `the node content shows in the Services view by default and in an editor tab through the registered provider`() {
    withHost { application ->
      val project = application.openProject(Files.createTempDirectory("project"))
      assertFalse(showServiceViewContentInEditor)
      val content = JLabel("pods table")
      val parent = Disposer.newDisposable()
      showContentInEditor(project, content, "pods", PresentationData("Pods", null, null, null), "Pods", parent)
      val editor = FileEditorManager.getInstance(project).allEditors.filterIsInstance<KubernetesContentEditor>().single()
      // assertSame shows that the label itself is placed in the editor's component.
      assertSame(editor.component, content.parent)
      showContentInEditor(project, JLabel(), "pods", PresentationData("Pods", null, null, null), "Pods", parent)
      // The second call uses the same id, so the open editor is reused and no second editor
      // appears.
      assertSame(editor, FileEditorManager.getInstance(project).allEditors.single())
      Disposer.dispose(parent)
    }
  }
}
