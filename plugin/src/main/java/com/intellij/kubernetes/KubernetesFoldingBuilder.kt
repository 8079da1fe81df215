/*
 * Extends the YAML folding builder so fold regions are produced only for files recognized as
 * Kubernetes YAML, with placeholder text summarising each element from its Kubernetes model type.
 * A placeholder request maps the AST node to its YAML PSI element and builds a raw summary by
 * element kind: document, sequence, mapping, key-value or sequence item. Key-values and sequence
 * items recurse into their values. The summary is then shortened to 80 characters, and when no
 * summary is produced the plain YAML placeholder is used. Collapse-by-default is decided from the
 * same model type and two folding settings.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.config.KubernetesFoldingSettings
import com.intellij.kubernetes.model.GenericKubernetesModelDefinition
import com.intellij.kubernetes.model.getShortDisplayName
import com.intellij.kubernetes.model.getShortKubernetesTypeName
import com.intellij.lang.ASTNode
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.SourceTreeToPsiMap
import org.jetbrains.yaml.folding.YAMLFoldingBuilder
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem
import org.jetbrains.yaml.psi.YAMLValue
import org.jetbrains.yaml.psi.impl.YAMLArrayImpl
import org.jetbrains.yaml.psi.impl.YAMLBlockSequenceImpl

class KubernetesFoldingBuilder : YAMLFoldingBuilder() {

  companion object {
    // the max length of the content to show in a folded area
    private const val PLACEHOLDER_LEN = 20
  }

  override fun buildLanguageFoldRegions(descriptors: MutableList<FoldingDescriptor>,
                                        root: PsiElement,
                                        document: Document,
                                        quick: Boolean) {
    // When this file check fails, this builder adds no regions at all, not even the plain YAML
    // ones.
    if (isKubernetesYaml(root.containingFile)) {
      super.buildLanguageFoldRegions(descriptors, root, document, quick)
    }
  }

  override fun getLanguagePlaceholderText(node: ASTNode, range: TextRange): String? {
    // Nodes that are not YAML PSI elements, and elements with no Kubernetes-specific summary, fall
    // back to the YAML default placeholder.
    val psiElement = SourceTreeToPsiMap.treeElementToPsi(node) as? YAMLPsiElement ?: return super.getLanguagePlaceholderText(node, range)
    return getPlaceholderText(psiElement) ?: super.getLanguagePlaceholderText(node, range)
  }

  override fun isRegionCollapsedByDefault(node: ASTNode): Boolean {
    val psiElement = SourceTreeToPsiMap.treeElementToPsi(node) as? YAMLPsiElement ?: return false
    return isCollapsedByDefault(psiElement)
  }

  private fun isCollapsedByDefault(psiElement: YAMLPsiElement): Boolean {
    // A key whose value is a sequence never starts collapsed. Other key-values are judged by the
    // model type of their value, and all other elements by their own type.
    val k8sClazz = when (psiElement) {
      is YAMLKeyValue ->
        if (psiElement.value is YAMLSequence) null
        else getValueK8sMetaType(psiElement)
      else -> getK8sMetaType(psiElement)
    } ?: return false

    // Only exec actions and env vars can start collapsed, each under its own setting read at call
    // time. Every other type stays expanded.
    return when (getShortKubernetesTypeName(k8sClazz)) {
      "ExecAction" -> KubernetesFoldingSettings.getInstance().COLLAPSE_EXEC_ACTIONS
      "EnvVar" -> KubernetesFoldingSettings.getInstance().COLLAPSE_ENV_VARS
      else -> false
    }
  }

  private fun getPlaceholderText(psiElement: YAMLPsiElement): String? =
    getRawPlaceholderText(psiElement)?.let { StringUtil.shortenTextWithEllipsis(it, 80, 0, true) }

  private fun getRawPlaceholderText(psiElement: YAMLPsiElement): String? {
    when (psiElement) {
      is YAMLDocument -> {
        // A document without a resource id gets no custom text. Otherwise metadata.name "web"
        // gives "--- web: " followed by the id.
        val name = KubernetesModelAccessor.getInstance(psiElement.project).model
          .getResourceId(psiElement)
          ?: return null
        val resourceName = psiElement.getTopLevelMapping()
          ?.findKeyValue("metadata", "name")
          ?.getEffectiveValueText()
          ?: "<name not specified>"
        return "--- $resourceName: $name"
      }
      is YAMLSequence -> {
        val clazz = getK8sMetaType(psiElement) ?: return null
        val items = psiElement.items.size

        // A three-item sequence gives "3 items: " plus the short display name. Flow sequences are
        // wrapped in square brackets and block sequences in angle brackets; other kinds get no
        // custom text.
        val text = "$items ${StringUtil.pluralize("item", items)}: ${getShortDisplayName(clazz)}"

        return when (psiElement) {
          is YAMLArrayImpl -> "[$text]"
          is YAMLBlockSequenceImpl -> "<$text>"
          else -> null
        }
      }
      is YAMLMapping -> {
        val clazz = getK8sMetaType(psiElement) ?: return null
        when (getShortKubernetesTypeName(clazz)) {
          "Container" -> {
            // A missing key or a blank value falls back to the marker, while a templated value
            // yields empty text. For example, name "web" and image "nginx" give "web (nginx)".
            val name = psiElement.getKeyValueByKeyIgnoreSpaces("name")
                         ?.let {
                           getValueFoldingText(it, "")
                         } ?: "<empty container name>"

            val image = psiElement.getKeyValueByKeyIgnoreSpaces("image")
                          ?.let {
                            getValueFoldingText(it, "")
                          } ?: "<image not specified>"

            return "$name ($image)"
          }
          "EnvVar" -> {
            val key = psiElement.getKeyValueByKeyIgnoreSpaces("name")
                        ?.let {
                          getValueFoldingText(it, "<calculated>")
                        } ?: "<empty name>"

            val value = psiElement.getKeyValueByKeyIgnoreSpaces("value")
            val textValue = value?.let {
                              getValueFoldingText(it, "")
                            } ?: "<empty value>"

            // The value text is shown when a value key exists, or when neither value nor valueFrom
            // exists (then "<empty value>"). Only valueFrom alone gives "<valueFrom>".
            val hasInPlaceValue = value?.let { true } ?: (psiElement.getKeyValueByKeyIgnoreSpaces("valueFrom") == null)

            val postfix = if (hasInPlaceValue) textValue else "<valueFrom>"

            return "$key = $postfix"
          }
          "ExecAction" -> {
            val commandExpr: YAMLValue? =
              psiElement.getKeyValueByKeyIgnoreSpaces("command")?.value

            // A command that is not a sequence, or whose items join to blank text, shows "<not
            // specified>".
            val cmdString = if (commandExpr is YAMLSequence)
              calculateCommandString(commandExpr)
            else
              null

            if (cmdString != null) return cmdString

            return "<not specified>"
          }
        }

        // Generic definitions with a name feature are summarised by their key count, such as "2
        // items". Other mappings show the type's short display name.
        if (clazz is GenericKubernetesModelDefinition && clazz.hasAnyNameFeature()) {
          val items = psiElement.keyValues.size
          return "$items ${StringUtil.pluralize("item", items)}"
        }

        return getShortDisplayName(clazz)
      }
      is YAMLKeyValue -> {
        val value = psiElement.value ?: return null
        // Keys longer than PLACEHOLDER_LEN are trimmed in the middle before the recursive value
        // summary is appended.
        return "${normalizePlaceHolderText(psiElement.keyText)}: ${getPlaceholderText(value)}"
      }
      is YAMLSequenceItem -> {
        val value = psiElement.value ?: return null
        return "- ${getPlaceholderText(value)}"
      }
    }

    return null
  }

  private fun getValueFoldingText(keyValue: YAMLKeyValue, textIfWithTemplates: String): String? {
    return if (!keyValue.containsOtherLanguageElement())
      // Templated values get the caller's substitute text. Otherwise, blank or missing effective
      // text yields null, so the caller's fallback marker applies.
      keyValue.getEffectiveValueText().takeIf { it?.isNotBlank() == true }
    else
      textIfWithTemplates
  }

  private fun calculateCommandString(commandSequence: YAMLSequence): String? {
    // Templated items become "<calculated>", items without a value are dropped, and items
    // containing a space are quoted. So sh, -c, echo hi becomes: sh -c "echo hi".
    val resultItems = commandSequence.items.mapNotNull {
      if (it.containsOtherLanguageElement()) {
        "<calculated>"
      }
      else
      {
        it.value?.getEffectiveText()
      }
    }
    return resultItems
      .joinToString(separator = " ") { if (it.contains(' ')) "\"$it\"" else it }
      .takeIf { it.isNotBlank() }
  }

  private fun normalizePlaceHolderText(text: String?): String? =
    if (text == null) null else if (text.length <= PLACEHOLDER_LEN) text else StringUtil.trimMiddle(text, 20)
}
