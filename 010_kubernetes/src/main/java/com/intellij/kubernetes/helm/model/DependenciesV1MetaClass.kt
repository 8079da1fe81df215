/*
 * Flags a top-level dependencies key when the chart related to its file does not declare
 * apiVersion "v1", and offers a quick fix that moves the dependencies into the chart file. The fix
 * reads the source sequence and picks a place for it in the chart YAML. It inserts it in one write
 * command with the formatter off, then reformats the nearest enclosing key-value. The source file
 * is deleted only when something was added, and the chart's dependencies key is then opened in the
 * editor.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInspection.IntentionAndQuickFixAction
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.openInEditor
import com.intellij.kubernetes.topLevelMapping
import com.intellij.openapi.command.WriteCommandAction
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
import org.jetbrains.yaml.psi.YAMLSequence

class DependenciesV1MetaClass(def: Definition) : DependenciesMetaClass(def) {

  /**
   * Returns with no problem when the key's file has no virtual file or no related chart, so only
   * keys inside a chart are checked.
   */
  fun validateKey(keyValue: YAMLKeyValue, problemsHolder: ProblemsHolder) {
    val vfsFile = keyValue.getVfsFile() ?: return
    val chart = Chart.createByRelatedFile(vfsFile) ?: return
    if (chart.getModel(keyValue.project).apiVersion != "v1") {
      problemsHolder.registerProblem(
        keyValue.key!!,
        KubernetesBundle.message("HelmChartUnknownValuesInspection.requirements.no.longer.used.message"),
        ProblemHighlightType.WARNING,
        object : IntentionAndQuickFixAction() {
          override fun getName() = KubernetesBundle.message("HelmChartUnknownValuesInspection.move.dependencies.to.chart.yaml.quickfix.name")
          // The family name is the same text as the display name.
          override fun getFamilyName() = name
          override fun applyFix(project: Project, file: PsiFile?, editor: Editor?) {
            // Everything is looked up again from the file passed at apply time. If the file is not
            // YAML, or it lacks a top-level mapping or a dependencies key, or that key's value is
            // not a sequence, the fix returns without changing anything.
            val actualFile = file ?: return
            val vfsFile = actualFile.getVfsFile() ?: return
            val actualChart = Chart.createByRelatedFile(vfsFile) ?: return
            val reqYaml = actualFile as? YAMLFile ?: return
            val topLevelMapping = reqYaml.topLevelMapping ?: return
            val sourceDependenciesKeyVal = topLevelMapping.getKeyValueByKeyIgnoreSpaces("dependencies") ?: return
            val dependencySequence = sourceDependenciesKeyVal.value as? YAMLSequence ?: return

            // The chart file must load as a YAML PSI file, otherwise nothing is moved.
            val chartYaml = PsiManager.getInstance(project).findFile(actualChart.chartFile) as? YAMLFile ?: return
            val targetTopLevelMapping = chartYaml.topLevelMapping
            // Three targets, tried in order: an existing dependencies key takes the sequence
            // itself, a top-level mapping takes the whole key-value, otherwise the first document
            // does. With no document nothing is added, no reformat happens and the source file
            // is kept.
            val targetDependenciesKeyVal = targetTopLevelMapping?.getKeyValueByKeyIgnoreSpaces("dependencies")
            val generator = YAMLElementGenerator.getInstance(project)
            val codeStyleManager = CodeStyleManager.getInstance(project)

            // Appends an end-of-line token when the element's last child is not already one, so
            // the added content starts on a fresh line. An element with no children gets no token.
            fun addEolIfNeeded(element: PsiElement) {
              val lastChild = element.lastChild
              if (lastChild != null && lastChild.elementType != YAMLTokenTypes.EOL) {
                element.add(generator.createEol())
              }
            }

            // The result is the last expression of the chosen branch. For the first two branches
            // that is what add returned; for the third it is the document itself, or null when the
            // chart has no document.
            WriteCommandAction.writeCommandAction(project).withName(name).compute<PsiElement, Throwable> {
              // Formatting is suspended during the inserts. Afterwards only the enclosing
              // key-value is reformatted: the existing target key for the first branch, the added
              // key-value for the second.
              codeStyleManager.performActionWithFormatterDisabled(Computable<PsiElement> {
                when {
                  targetDependenciesKeyVal != null -> {
                    addEolIfNeeded(targetDependenciesKeyVal)
                    targetDependenciesKeyVal.add(dependencySequence)
                  }
                  targetTopLevelMapping != null -> {
                    addEolIfNeeded(targetTopLevelMapping)
                    targetTopLevelMapping.add(sourceDependenciesKeyVal)
                  }
                  else -> {
                    chartYaml.documents.firstOrNull()?.let { document ->
                      addEolIfNeeded(document)
                      document.add(sourceDependenciesKeyVal)
                      document
                    }
                  }
                }
              }).also { addedElement ->
                addedElement?.getTypedAncestorOrSelf(YAMLKeyValue::class.java)?.let { keyValue ->
                  codeStyleManager.reformat(keyValue, true)
                }
                // the source file is no longer needed once its dependencies are moved
                if (addedElement != null) {
                  reqYaml.delete()
                }
              }
            }

            // Runs after the write command, looking the key up again by name. It opens the chart's
            // dependencies key whenever one exists, even if nothing was added.
            chartYaml.topLevelMapping?.getKeyValueByKeyIgnoreSpaces("dependencies")?.let {
              openInEditor(it)
            }
          }
        }
      )
    }
  }
}
