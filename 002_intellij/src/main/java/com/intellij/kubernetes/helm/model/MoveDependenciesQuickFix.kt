/*
 * Quick fix that moves the dependencies list from the file it is invoked on into the related
 * chart's chart file, then deletes the source file and opens the merged key. The source sequence
 * and target file are looked up first. Inside one write command, items are inserted with the
 * formatter off, and only the enclosing key-value is reformatted afterward. The target's shape
 * picks the branch: an existing sequence, a key with another value, a mapping without the key, or
 * a bare document.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.IntentionAndQuickFixAction
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.openInEditor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.elementType
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLSequence

class MoveDependenciesQuickFix : IntentionAndQuickFixAction() {
  override fun getName(): String =
    KubernetesBundle.message("HelmChartUnknownValuesInspection.move.dependencies.to.chart.yaml.quickfix.name")

  override fun getFamilyName(): String = name

  /**
   * The preview is empty because the change edits another file and deletes this one.
   */
  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo =
    IntentionPreviewInfo.EMPTY

  override fun applyFix(project: Project, file: PsiFile?, editor: Editor?) {
    val chartManager = project.service<ChartManager>()
    // If any lookup here fails, the fix returns without changing anything.
    val virtualFile = file?.getVfsFile() ?: return
    val chart = chartManager.findChartByRelatedFile(virtualFile) ?: return
    val reqYaml = file as? YAMLFile ?: return
    val topLevelMapping = reqYaml.getTopLevelMapping() ?: return
    val sourceDependenciesKeyVal = getKeyValueByKeyIgnoreSpaces(topLevelMapping, "dependencies") ?: return
    val dependencySequence = sourceDependenciesKeyVal.value as? YAMLSequence ?: return

    val chartFile = chart.chartFile ?: return
    val chartYaml = PsiManager.getInstance(project).findFile(chartFile) as? YAMLFile ?: return

    // Either value may be null, and these nulls choose the insertion branch below.
    val targetTopLevelMapping = chartYaml.getTopLevelMapping()
    val targetDependenciesKeyVal = targetTopLevelMapping?.let { getKeyValueByKeyIgnoreSpaces(it, "dependencies") }
    val generator = YAMLElementGenerator.getInstance(project)
    val codeStyleManager = CodeStyleManager.getInstance(project)

    // This adds a line break when the last child is not one, so the inserted element starts on its
    // own line. An element with no children gets nothing, because the null check yields null,
    // which is not true.
    fun addEolIfNeeded(element: PsiElement) {
      if (element.lastChild?.let { it.elementType != YAMLTokenTypes.EOL } == true) {
        element.add(generator.createEol())
      }
    }

    WriteCommandAction.writeCommandAction(project)
      .withName(name)
      .compute<PsiElement?, RuntimeException> {
        val addedElement = codeStyleManager.performActionWithFormatterDisabled<PsiElement?> {
          when {
            targetDependenciesKeyVal != null -> {
              val targetSequence = targetDependenciesKeyVal.value as? YAMLSequence
              if (targetSequence != null) {
                // Items are appended in source order, and the result is the last added copy. An
                // empty source gives null, so nothing is reformatted.
                dependencySequence.items.map { item ->
                  addEolIfNeeded(targetSequence)
                  targetSequence.add(item)
                }.lastOrNull()
              }
              else {
                // When the target key holds something other than a sequence, the whole source
                // sequence is added under it.
                addEolIfNeeded(targetDependenciesKeyVal)
                targetDependenciesKeyVal.add(dependencySequence)
              }
            }
            targetTopLevelMapping != null -> {
              addEolIfNeeded(targetTopLevelMapping)
              targetTopLevelMapping.add(sourceDependenciesKeyVal)
            }
            else -> {
              // With no documents, nothing is added, but the source file below is still deleted.
              chartYaml.documents.firstOrNull()?.apply {
                addEolIfNeeded(this)
                add(sourceDependenciesKeyVal)
              }
            }
          }
        }

        addedElement?.let { it.getTypedAncestorOrSelf(YAMLKeyValue::class.java) }
          ?.let { codeStyleManager.reformat(it, true) }

        // The deletion runs in the same write command as the insertion.
        reqYaml.delete()

        addedElement
      }
    // The target is looked up again after the write so the editor opens on the merged dependencies
    // key.
    chartYaml.getTopLevelMapping()?.let { getKeyValueByKeyIgnoreSpaces(it, "dependencies") }?.let(YAMLKeyValue::openInEditor)
  }
}
