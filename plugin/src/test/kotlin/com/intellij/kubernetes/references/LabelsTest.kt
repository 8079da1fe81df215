/*
 * Exercises label selectors across a three-document manifest. It holds a Deployment whose
 * matchLabels and template labels both say app: web, a Service selecting app: web, and a Service
 * selecting app: none. Each test writes the manifest, opens the project with the loaded model, and
 * works on the parsed file through withManifests. The tests cover selector resolution and gutter
 * markers in both directions, find usages from a label value, and renaming through the rename
 * handler with a queued dialog answer.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.daemon.LineMarkersEngine
import com.intellij.find.findUsages.FindUsagesOptions
import com.intellij.kubernetes.useLoadedModel
import com.intellij.kubernetes.withHost
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.usageView.UsageInfo
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path

/** Job: labels and selectors. Begins behind the licence check, with the model the provider would load handed to the project. */
class LabelsTest {
  /**
   * The rename test compares the edited file against this text with each app: web replaced, so its
   * exact indentation and final newline matter.
   */
  private val manifests = """
    apiVersion: apps/v1
    kind: Deployment
    metadata:
      name: web
    spec:
      selector:
        matchLabels:
          app: web
      template:
        metadata:
          labels:
            app: web
    ---
    apiVersion: v1
    kind: Service
    metadata:
      name: web
    spec:
      selector:
        app: web
    ---
    apiVersion: v1
    kind: Service
    metadata:
      name: other
    spec:
      selector:
        app: none
  """.trimIndent() + "\n"

  /**
   * Returns whatever the block returns out of the host, so a test can assert on it after withHost
   * ends.
   */
  private fun <T> withManifests(block: (YAMLFile) -> T): T {
    val folder = Files.createTempDirectory("project")
    Files.writeString(folder.resolve("app.yaml"), manifests)
    return withHost { application ->
      val project = application.openProject(folder)
      useLoadedModel(project)
      block(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("app.yaml"))!!) as YAMLFile)
    }
  }

  /** The selector value of the document [index] of [file]. */
  private fun selectorValue(file: YAMLFile, index: Int): YAMLScalar =
    PsiTreeUtil.findChildrenOfType(file.documents[index], YAMLKeyValue::class.java).first { it.keyText == "app" }.value as YAMLScalar

  /**
   * Gives the index of the document that holds element, counting the element itself as inside. It
   * gives -1 when no document does.
   */
  private fun documentOf(element: com.intellij.psi.PsiElement) = (element.containingFile as YAMLFile).documents.indexOfFirst { PsiTreeUtil.isAncestor(it, element, false) }

  @Test
  fun `a selector resolves to the labelled objects, one that matches nothing to none, and the gutter navigates both ways`() {
    withManifests { file ->
      val selector = selectorValue(file, 1).references.single() as LabelValueReference
      val declarations = selector.multiResolve(false).map { it.element!! }
      // Only the template's labels value in document 0 is a target. The matchLabels value in the
      // same document is not returned.
      assertEquals(listOf("web" to 0), declarations.map { it.text to documentOf(it) })
      // Three parents up from the scalar are the app entry, the labels mapping, and then the
      // labels key-value.
      assertEquals("labels", (declarations.single().parent.parent.parent as YAMLKeyValue).keyText)
      // The app: none selector matches no labels anywhere, so it resolves to nothing.
      assertEquals(0, (selectorValue(file, 2).references.single() as LabelValueReference).multiResolve(false).size)

      // Each gutter marker is keyed by the key-value holding its element and that key's document.
      // Its value is the sorted list of names its lazy navigation loads.
      val targets = LineMarkersEngine.collect(LabelContainerAnnotator(), file).associate { marker ->
        val keyValue = marker.element!!.parent as YAMLKeyValue
        "${keyValue.keyText}@${documentOf(keyValue)}" to
          (marker.navigationHandler as LazyTargetListNavigationHandler<*>).targetLoader().map { "${(it as YAMLKeyValue).keyText}@${documentOf(it)}" }.sorted()
      }
      // labels@0 is reached both from its own Deployment's matchLabels and from the web Service.
      // The none Service still gets a marker, but it has no targets.
      assertEquals(mapOf(
        "matchLabels@0" to listOf("labels@0"),
        "labels@0" to listOf("matchLabels@0", "selector@1"),
        "selector@1" to listOf("labels@0"),
        "selector@2" to listOf()), targets)
    }
  }

  @Test
  fun `the usages of an object's label value are the selectors that match it`() {
    withManifests { file ->
      val declaration = PsiTreeUtil.findChildrenOfType(file.documents[0], YAMLKeyValue::class.java).last { it.keyText == "app" }.value!!
      val handler = KubernetesLabelValueFindUsagesHandlerFactory().createFindUsagesHandler(declaration, false)!!
      val usages = mutableListOf<UsageInfo>()
      handler.processElementUsages(declaration, { usages.add(it) }, FindUsagesOptions(file.project))
      // The matchLabels in the same Deployment counts as a usage alongside the Service selector.
      // Sorting by document index fixes the order.
      assertEquals(listOf("matchLabels" to 0, "selector" to 1),
                   usages.map { (it.element!!.parent.parent.parent as YAMLKeyValue).keyText to documentOf(it.element!!) }.sortedBy { it.second })
    }
  }

  @Test
  fun `renaming a selector's label value changes the labelled objects and every matching selector`() {
    val text = withManifests { file ->
      val project = file.project
      val document = FileDocumentManager.getInstance().getDocument(file.virtualFile)!!
      val editor = EditorFactory.getInstance().createEditor(document, project)
      // Places the caret on document 1's selector value, and the editor in the data context
      // carries that caret to the handler.
      editor.caretModel.moveToOffset(selectorValue(file, 1).textRange.startOffset)
      val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.EDITOR, editor).build()
      val handler = KubernetesLabelValueRenameHandler()
      assertEquals(true, handler.isAvailableOnDataContext(context))
      // the new name typed into the rename dialog
      Messages.queueInput("frontend")
      // The file text is read straight after, still inside withManifests, while the project is
      // open.
      handler.invoke(project, editor, file, context)
      file.text
    }
    // Every app: web in all three documents changes, including the Service selector and both
    // Deployment entries. The app: none value stays as it is.
    assertEquals(manifests.replace("app: web", "app: frontend"), text)
  }
}
