/*
 * Offers an intention in Kubernetes YAML files with several documents, when the first document is
 * not already a List resource, that merges all documents into one `kind: List` resource. The new
 * resource is built in a throwaway YAML file. Each document with a top-level value becomes one
 * sequence item under items, along with any trailing non-document nodes such as comments. That
 * tree is reformatted once. Then every sibling after the first document in the real file is
 * deleted, and the first document is replaced by the built one.
 */
package com.intellij.kubernetes.ui.intentions

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.getK8sResourceId
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.findKeyValue
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import javax.swing.Icon
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem

class ConvertMultiDocumentToListIntentionAction : PsiElementBaseIntentionAction(), Iconable {

  override fun getText() = KubernetesBundle.message("ConvertMultiDocumentToListIntentionAction.text")

  override fun getFamilyName() = text

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
    val file = element.containingFile.takeIf { isKubernetesYaml(it) } as? YAMLFile ?: return false
    val documents = file.documents
    // A single document, or a first document already identified as a List, leaves nothing to
    // merge, so the action is not offered.
    if (documents.size > 1) {
      val mapping = documents.first()?.getTopLevelMapping()
      val resource = mapping?.getK8sResourceId()
      return resource != ResourceIdentity.LIST_ID
    }
    return false
  }

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    val generator = YAMLElementGenerator.getInstance(project)
    val tempYamlFile = generator.createDummyYamlWithText("apiVersion: v1\nkind: List\nitems:")
    // The fixed template text above has a top-level mapping with an items key, which these
    // non-null assertions depend on.
    val mapping = tempYamlFile.getTopLevelMapping()!!
    val items = mapping.findKeyValue("items")!!
    val file = element.containingFile as YAMLFile
    val codeStyleManager = CodeStyleManager.getInstance(project)
    // Formatting stays off while nodes are moved, so insertions are not reformatted one by one;
    // the tree is reformatted once afterwards.
    codeStyleManager.performActionWithFormatterDisabled {
      items.value = generator.createEmptySequence()
      val list = items.value as YAMLSequence
      file.documents
        .filter { it.getTopLevelValue() != null }
        .forEach {
          // start after --- and an eol
          var startElement = it.firstChild
          // The first document may lack a --- marker, so the skip is conditional; for example, "a:
          // 1\n---\nb: 2" yields the items "- a: 1" and "- b: 2".
          startElement = if (startElement.node.elementType == YAMLTokenTypes.DOCUMENT_MARKER) startElement.nextSibling else startElement
          startElement = (if (startElement.node.elementType == YAMLTokenTypes.EOL) startElement.nextSibling else startElement)!!
          val item = list.add(generator.createEmptySequenceItem()) as YAMLSequenceItem
          val itemValue = item.value!!
          // Copies the document body, from after the marker and line break through its last child,
          // into the new item's value.
          itemValue.addRange(startElement, it.lastChild)
          // move orphan elements of this document, eg comments, to item
          PsiTreeUtil.nextLeaf(it.lastChild)
            ?.let { it.topmostParentNotOfThisType<YAMLFile>() }
            ?.takeIf { parent -> parent !is YAMLDocument }
            ?.let {
              // Nodes between this document and the next one sit directly under the file; starting
              // from the first of them, each sibling is copied until a YAMLDocument is reached.
              var child: PsiElement? = it
              while (child != null) {
                itemValue.add(child)
                child = child.nextSibling?.takeIf { it !is YAMLDocument }
              }
            }

        }
    }
    codeStyleManager.reformat(tempYamlFile)
    // Deletes everything after the first document, so that one document remains to be replaced
    // below.
    file.documents.first().let {
      val e = it.nextSibling
      if (e != null) {
        file.deleteChildRange(e, file.lastChild)
      }

    }
    codeStyleManager.performActionWithFormatterDisabled {
      file.documents.first().replace(tempYamlFile.documents.first())

      // Put a line break after the element preceding the document
      val element = file.documents.first().prevSibling
      // Adds a line break between the new document and the node before it, such as a leading
      // comment.
      if (element != null) {
        element.parent.addAfter(generator.createEol(), element)
      }
    }
  }

  override fun getIcon(flags: Int): Icon = KubernetesIcons.Kubernetes_Y

  companion object {
    private inline fun <reified T> PsiElement.topmostParentNotOfThisType(): PsiElement =
      getTopmostParentNotOfThisType(this, T::class.java)

    /**
     * Climbs parents until the next parent is of the given type or absent, then returns the
     * element reached; with YAMLFile this is the file's direct child that contains the element.
     */
    private fun <T> getTopmostParentNotOfThisType(element: PsiElement, clazz: Class<T>): PsiElement {
      val p = element.parent
      return if (p != null && !clazz.isAssignableFrom(p.javaClass)) getTopmostParentNotOfThisType(p, clazz) else element
    }

  }
}
