/*
 * Reports missing keys in Kubernetes YAML, choosing one of two visitors for each file. Kustomize
 * strategic merge patch files get their own check: each document's top mapping must have
 * metadata.name, and a quick fix can insert it. All other files use the base structure checker,
 * which skips mappings that contain or precede template-language elements. A problem on a
 * document-level mapping is anchored on its kind entry when that entry exists.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.injected.editor.VirtualFileWindow
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.templateLanguages.OuterLanguageElement
import org.jetbrains.yaml.meta.impl.YamlMetaTypeInspectionBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.impl.YamlMissingKeysInspectionBase
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement

class KubernetesMissingKeysInspection : YamlMissingKeysInspectionBase() {

  override fun doBuildVisitor(holder: ProblemsHolder, metaTypeProvider: YamlMetaTypeProvider): PsiElementVisitor {

    // Kustomize Strategic Merge Patch files do not correspond to kind, but instead should include metadata.name
    return if (isKustomizeStrategicMergePatch(holder.file)) {
      // A patch file viewed as an injected fragment, backed by a VirtualFileWindow, gets the empty
      // visitor and so no patch check.
      if (holder.file.getVfsFile() !is VirtualFileWindow) object : YamlMetaTypeInspectionBase.SimpleYamlPsiVisitor() {
        override fun visitYAMLDocument(document: YAMLDocument) {
          val topMapping = document.getTopLevelMapping() ?: return
          val metadata = topMapping.findKeyValue("metadata")
          var missingElement: PsiElement? = null
          // If metadata is absent, the whole top mapping is flagged. If metadata is present but
          // has no name, only the metadata key is flagged. A metadata value that is not a mapping
          // also counts as having no name.
          if (metadata == null) {
            missingElement = topMapping
          }
          else {
            val name = (metadata.value as? YAMLMapping)?.findKeyValue("name")
            if (name == null) {
              missingElement = metadata.key
            }
          }
          missingElement?.let { holder.registerProblem(it,
                                                       KubernetesBundle.message("KubernetesMissingKeysInspection.kustomize.missing.patch.name.message"),
                                                       ProblemHighlightType.GENERIC_ERROR,
                                                       AddMetadataNameQuickFix(document)) }
        }
      } else {
        PsiElementVisitor.EMPTY_VISITOR
      }
    }
    else {
      object: YamlMissingKeysInspectionBase.StructureChecker(this, holder, metaTypeProvider) {
        override fun visitYAMLMapping(mapping: YAMLMapping) {
          // Skip mappings that contain or are followed by template language elements
          if (generateSequence(mapping.firstChild) { it.nextSibling }.any { it is OuterLanguageElement }) return
          // Walks the following elements up to the first YAML PSI element. An OuterLanguageElement
          // found before it suppresses the check, and running out of elements (null) lets the
          // check proceed.
          var next = getNextElement(mapping)
          while (next != null) {
            if (next is OuterLanguageElement) return
            if (next is YAMLPsiElement) break
            next = getNextElement(next)
          }
          return super.visitYAMLMapping(mapping)
        }
      }
    }
  }

  override fun getMetaTypeProvider(holder: ProblemsHolder): YamlMetaTypeProvider? =
    com.intellij.kubernetes.getMetaTypeProvider(holder)

  override fun getElementToHighlight(mapping: YAMLMapping): PsiElement {
    // Only mappings directly under a document are anchored on kind. Nested mappings, and top
    // mappings without kind, keep the base highlight.
    if (mapping.parent is YAMLDocument) {
      val kind = mapping.getKeyValueByKeyIgnoreSpaces("kind")
      if (kind != null) return kind
    }
    return super.getElementToHighlight(mapping)
  }

  private class AddMetadataNameQuickFix(document: YAMLDocument) : LocalQuickFixAndIntentionActionOnPsiElement(document) {
    /**
     * The family name reuses the display text, so both show the same message.
     */
    override fun getFamilyName(): String = text

    override fun getText(): String = KubernetesBundle.message("KubernetesMissingKeysInspection.kustomize.add.name.quick.fix.name")

    override fun invoke(project: Project,
                        file: PsiFile,
                        editor: Editor?,
                        startElement: PsiElement,
                        endElement: PsiElement) {

      // The fix runs on the document it was built with, and a document without a top-level mapping
      // is left unchanged.
      val document = startElement as? YAMLDocument ?: return
      val topMapping = document.getTopLevelMapping() ?: return
      // Adds name under the existing metadata entry. When there is no metadata entry, metadata is
      // appended to the top mapping first and name is added under it.
      val metadata = topMapping
        .findKeyValue("metadata")
        ?.appendKey("name")
        ?: topMapping
          .appendKey("metadata")
          .appendKey("name")

      // Move the caret to the end of the added key
      editor?.caretModel?.moveToOffset(metadata.textOffset + metadata.textLength)
    }
  }
}
