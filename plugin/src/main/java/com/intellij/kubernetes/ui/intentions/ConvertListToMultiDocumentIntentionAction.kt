/*
 * Splits a Kubernetes List resource into one YAML document per entry of its `items` sequence.
 * `getListMapping` drives both availability and `invoke`, so the intention only acts on a
 * document-root mapping whose resource id is `LIST_ID` and whose `items` value is a sequence.
 * `invoke` builds the new documents in a scratch YAML file and copies any leading comments into
 * the first one. It then reformats that file, replaces the original document with the first new
 * document and inserts the rest after it in order.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.findKeyValue
import com.intellij.kubernetes.getK8sMetaType
import com.intellij.kubernetes.getK8sResourceId
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.KubernetesModelDefinition
import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfType
import javax.swing.Icon
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

class ConvertListToMultiDocumentIntentionAction : PsiElementBaseIntentionAction(), Iconable {

  override fun getText(): String = KubernetesBundle.message("ConvertListToMultiDocumentIntentionAction.text")

  override fun getFamilyName(): String = text

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement) = getListMapping(element) != null

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    // The element is checked again here, so nothing changes if the caret's context no longer
    // matches a list.
    getListMapping(element)?.let { listMapping ->
      val items = listMapping.findKeyValue("items")?.value
      (items as? YAMLSequence)?.let { itemsSequence ->
        val elementGenerator = YAMLElementGenerator.getInstance(project)
        // An empty dummy file serves as scratch space, and each entry is appended to whatever its
        // last document is at that moment.
        val yamlFile = elementGenerator.createDummyYamlWithText("")
        val eol = elementGenerator.createEol()
        val documentDelimiter = elementGenerator.createDocumentMarker()

        // Formatting is suspended while the pieces are added, and the whole scratch file is
        // reformatted once at the end instead.
        CodeStyleManager.getInstance(project).performActionWithFormatterDisabled(Runnable {
          itemsSequence.items.forEachIndexed { index, item ->
            item.value?.let { entryValue ->
              val entryDocument = yamlFile.documents.last()
              // Every entry is preceded by a document marker and a line break, so each entry
              // starts a new document.
              entryDocument.add(documentDelimiter)
              entryDocument.add(eol)
              // Only the first entry receives the comments that came before the list and its first
              // key.
              if (index == 0) { // first
                addLeadingComments(listMapping, yamlFile, entryDocument)
              }
              entryDocument.add(entryValue)
              entryDocument.add(eol)
            }
          }
        })
        CodeStyleManager.getInstance(project).reformat(yamlFile)

        val oldDocument = listMapping.parentOfType<YAMLDocument>()!!
        // If the original did not start with a marker, the marker brought in by the first new
        // document is deleted, so the file keeps its original start.
        val oldDocumentHadMark = (oldDocument.firstChild.node.elementType == YAMLTokenTypes.DOCUMENT_MARKER)
        val firstReplaced = oldDocument.replace(yamlFile.documents.first())
        if (!oldDocumentHadMark) {
          firstReplaced.firstChild.takeIf { it.node.elementType == YAMLTokenTypes.DOCUMENT_MARKER }?.delete()
        }
        // For a list of three items, the first document replaces the old one and the other two
        // follow it, each after a line break. `currentDocument` moves forward to each inserted
        // document so their order is kept.
        if (yamlFile.documents.size > 1) {
          var currentDocument = firstReplaced
          yamlFile.documents.subList(1, yamlFile.documents.size).forEach { yamlDocument ->
            currentDocument = currentDocument.add(eol)
            currentDocument = currentDocument.parentOfType<YAMLDocument>(withSelf = true)!!
            currentDocument = currentDocument.containingFile.addAfter(yamlDocument, currentDocument).parentOfType<PsiElement>(withSelf = true)!!
          }
        }
      }
    }
  }

  override fun getIcon(flags: Int): Icon = KubernetesIcons.Kubernetes_Y

  /**
   * The search goes from the caret's key-value up to its parent mapping. It returns null outside a
   * key-value or for any mapping that fails the checks.
   */
  private fun getListMapping(element: PsiElement): YAMLMapping? =
    element.parentOfType<YAMLKeyValue>(withSelf = true)
      ?.parentOfType<YAMLMapping>(withSelf = false)
      ?.takeIf { mapping ->
        (mapping.parent is YAMLDocument) && getK8sMetaType(mapping) is KubernetesModelDefinition
          && mapping.getK8sResourceId() == ResourceIdentity.LIST_ID
      }?.takeIf { listMapping -> listMapping.findKeyValue("items")?.value is YAMLSequence }

  /** Copies the elements leading the list mapping and those before its first key-value
   * into the document of the first list item.
   */
  private fun addLeadingComments(listMapping: YAMLMapping, yamlFile: YAMLFile, firstDocument: YAMLDocument) {
    // A leading document marker and the line break after it are skipped. If the mapping itself
    // comes next, nothing is copied.
    var first: PsiElement? = listMapping.parent.firstChild
    first = first?.takeIf { it.node.elementType == YAMLTokenTypes.DOCUMENT_MARKER }?.nextSibling ?: first
    first = first?.takeIf { it.node.elementType == YAMLTokenTypes.EOL }?.nextSibling ?: first
    first = first?.takeIf { it != listMapping }
    first?.let { firstDocument.addRange(it, listMapping.prevSibling) }
    // Next, the children of the mapping that come before its first key-value are copied, such as
    // comments.
    first = listMapping.firstChild
    first = first?.takeIf { it !is YAMLKeyValue }
    val firstKey = PsiTreeUtil.findChildOfType(listMapping, YAMLKeyValue::class.java)
    if (first != null && firstKey != null && first != firstKey) {
      yamlFile.documents.last().addRange(first, firstKey.prevSibling)
    }
  }
}
