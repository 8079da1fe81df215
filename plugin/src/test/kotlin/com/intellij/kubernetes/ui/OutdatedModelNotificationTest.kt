/*
 * Opens a Pod manifest in an editor of a project whose model is loaded. It then reads the texts of
 * the banners that EditorNotifications collects for that editor while the project's model accessor
 * is marked outdated and then cleared. The banners go from none, to the single outdated message,
 * and back to none.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.KubernetesModelAccessor
import com.intellij.kubernetes.psiFile
import com.intellij.kubernetes.withLoadedModel
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotifications
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Job: the outdated-model banner registered in plugin.xml, over the model the provider would load. */
class OutdatedModelNotificationTest {
  @Test
  fun `a manifest's editor shows the banner while the model is outdated`() {
    withLoadedModel { project, folder ->
      val file = psiFile(project, folder, "app.yaml", "apiVersion: v1\nkind: Pod\n").virtualFile
      val editor = FileEditorManager.getInstance(project).openFile(file, false).single()
      // A lambda, so each call collects the notifications again and sees the accessor's current
      // state; the cast throws ClassCastException if any notification for the editor is not an
      // EditorNotificationPanel.
      val banners = { EditorNotifications.getInstance(project).getNotifications(editor).map { (it as EditorNotificationPanel).text } }
      val accessor = KubernetesModelAccessor.getInstance(project)
      assertEquals(emptyList<String>(), banners())
      accessor.markOutdated()
      assertEquals(listOf("The Kubernetes resource model is outdated"), banners())
      accessor.clearOutdated()
      assertEquals(emptyList<String>(), banners())
    }
  }
}
