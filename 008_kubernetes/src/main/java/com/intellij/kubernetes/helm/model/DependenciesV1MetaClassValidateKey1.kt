/*
 * Moves the top-level "dependencies" sequence out of the YAML file being fixed and into the chart
 * file of the chart that ChartManager links to that file. The fix then deletes the source file and
 * opens the chart's "dependencies" key in an editor. applyFix first resolves both files and their
 * mappings. Then, in one write command with the formatter turned off, it merges the entries into
 * the chart file, reformats only the inserted key and deletes the source file.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.IntentionAndQuickFixAction
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.openInEditor
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.elementType
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

class DependenciesV1MetaClassValidateKey1 internal constructor() : IntentionAndQuickFixAction() {

  override fun getFamilyName(): String = name

  override fun getName(): String = KubernetesBundle.message("HelmChartUnknownValuesInspection.move.dependencies.to.chart.yaml.quickfix.name")

  /**
   * The fix edits another file and deletes this one, so it returns an empty preview.
   */
  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    return IntentionPreviewInfo.EMPTY
  }

  override fun applyFix(project: Project, file: PsiFile?, editor: Editor?) {
    val manager = project.service<ChartManager>()
    // Each lookup below returns without changing anything if it finds nothing: no chart, a
    // non-YAML file, no "dependencies" key, or a value that is not a sequence.
    val vfsFile = file?.getVfsFile() ?: return
    val chart = manager.findChartByRelatedFile(vfsFile) ?: return
    val reqYaml = file as? YAMLFile ?: return
    val sourceDependenciesKeyVal = reqYaml.getTopLevelMapping()?.let { it.getKeyValueByKeyIgnoreSpaces("dependencies") } ?: return
    val dependencySequence = sourceDependenciesKeyVal.value as? YAMLSequence ?: return
    val targetDependenciesKeyVal: YAMLKeyValue?
    val targetTopLevelMapping: YAMLMapping?
    val chartYaml = PsiManager.getInstance(project).findFile(chart.chartFile ?: return).let { it as? YAMLFile ?: return }
      .apply {
        targetTopLevelMapping = getTopLevelMapping()
        targetDependenciesKeyVal = targetTopLevelMapping?.getKeyValueByKeyIgnoreSpaces("dependencies")
      }

    val generator = YAMLElementGenerator.getInstance(project)

    fun addEolIfNeeded(receiver: PsiElement) {
      // Adds an EOL only when the element has a last child that is not already an EOL, so the
      // inserted content starts on a fresh line.
      if (receiver.lastChild.let { it != null && it.elementType != YAMLTokenTypes.EOL }) {
        receiver.add(generator.createEol())
      }
    }

    val codeStyleManager = CodeStyleManager.getInstance(project)
    WriteCommandAction.writeCommandAction(project).withName(name).compute<PsiElement?, RuntimeException> {
      // The formatter is off during the insert so the rest of the chart file keeps its layout;
      // only the added key-value is reformatted afterwards.
      val addedElement = codeStyleManager.performActionWithFormatterDisabled(Computable<PsiElement?> {
        when {
          // If the chart already has "dependencies", the source sequence is appended under that
          // key. Otherwise the whole key-value goes into the top-level mapping, or failing that
          // into the first document.
          targetDependenciesKeyVal != null -> {
            addEolIfNeeded(targetDependenciesKeyVal)
            return@Computable targetDependenciesKeyVal.add(dependencySequence)
          }
          targetTopLevelMapping != null -> {
            addEolIfNeeded(targetTopLevelMapping)
            return@Computable targetTopLevelMapping.add(sourceDependenciesKeyVal)
          }
          else -> {
            val firstDoc = chartYaml.documents.firstOrNull() ?: return@Computable null
            addEolIfNeeded(firstDoc)
            firstDoc.add(sourceDependenciesKeyVal)
            return@Computable firstDoc
          }
        }
      })
      // Reformat only the added element
      addedElement?.getTypedAncestorOrSelf(YAMLKeyValue::class.java)?.let {
        codeStyleManager.reformat(it, true)
      }
      // The source file is deleted inside the same write command as the insert, so undo restores
      // both files together.
      reqYaml.delete()
      return@compute addedElement
    }
    // Looks the key up again after the write, so the editor opens on the merged key in the chart
    // file.
    chartYaml.getTopLevelMapping()?.getKeyValueByKeyIgnoreSpaces("dependencies")?.openInEditor()
  }
}
