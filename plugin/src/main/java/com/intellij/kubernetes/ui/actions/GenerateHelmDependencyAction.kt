/*
 * Adds a Helm dependency entry to the YAML file open in the editor and then starts a live template
 * to fill it in. Inside one write command it makes sure the file has a top-level mapping with a
 * "dependencies" key holding a sequence. It then appends a line break and indentation after that
 * key and moves the caret there. A second write command starts the template at that caret
 * position.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLSequence

class GenerateHelmDependencyAction : KubernetesActionBase() {

  /**
   * Offered only for charts that are not downloaded. Because && binds tighter than ||, the test
   * reads (chart file and apiVersion not "v1") or requirements file. For example, a Chart.yaml
   * with apiVersion "v1" is rejected, but that chart's requirements file is accepted.
   */
  override fun isApplicable(context: ActionContext): Boolean =
      context.project.service<ChartManager>().findChartByRelatedFile(context.currentFile)
          ?.takeIf { !it.isDownloaded }
          ?.takeIf { it.chartFile == context.currentFile && it.model.apiVersion != "v1" || it.requirementsFile == context.currentFile }
          ?.let { true } == true

  override fun isEnabled(context: ActionContext): Boolean = true

  override fun actionPerformed(e: AnActionEvent) {
    val context = getContext(e) ?: return
    val yamlFile = PsiManager.getInstance(context.project).findFile(context.currentFile) as? YAMLFile
    if (yamlFile == null) return
    val generator = YAMLElementGenerator.getInstance(context.project)
    val editor = e.getData(CommonDataKeys.EDITOR) as? Editor
    if (editor == null) return
    WriteCommandAction.runWriteCommandAction(context.project) {
      // top level mapping in the first document in file
      val topLevelMapping =
          yamlFile.getTopLevelMapping()
              ?: run {
                // A file with no YAML documents has nowhere to insert a mapping, so the write
                // command is aborted by throwing.
                val firstDoc = yamlFile.documents.firstOrNull() ?: throw ProcessCanceledException()
                // Parses a throwaway "dependencies: " document to get a ready-made mapping node.
                // It is inserted before any existing top-level value so that it becomes the first
                // one, and the mapping is then looked up again from the real file.
                val dummyTopLevevlMapping = generator.createDummyYamlWithText("dependencies: ").getTopLevelMapping()!!
                val topLevelValue = firstDoc.getTopLevelValue()
                if (topLevelValue != null) {
                  firstDoc.addBefore(dummyTopLevevlMapping, topLevelValue)
                } else {
                  firstDoc.add(dummyTopLevevlMapping)
                }
                return@run yamlFile.getTopLevelMapping() ?: throw ProcessCanceledException()
              }
      // modify or add toplevel "dependencies" key
      var dependencies = topLevelMapping.getKeyValueByKeyIgnoreSpaces("dependencies")
          ?.takeIf { it.value is YAMLSequence }
      if (dependencies == null) {
        val newKeyValue = generator.createYamlKeyValue("dependencies", "")
        topLevelMapping.putKeyValue(newKeyValue)
        dependencies = topLevelMapping.getKeyValueByKeyIgnoreSpaces("dependencies")
      }
      dependencies!!
      // The line break and the indentation measured to the key place the caret on a fresh,
      // indented line at the end of the key-value, where the template's "- name:" entry starts.
      dependencies.add(generator.createEol())
      dependencies.add(generator.createIndent(YAMLUtil.getIndentToThisElement(dependencies)))
      editor.caretModel.currentCaret.moveToOffset(dependencies.textOffset + dependencies.textLength)
    }
    // Runs in a separate write command after the PSI edits above have finished, so the template
    // opens at the caret position set there.
    WriteCommandAction.runWriteCommandAction(context.project) {
      TemplateManager.getInstance(context.project).startTemplate(editor, helmDependencyTemplate)
    }
  }


  companion object {

    /**
     * NAME is filled by smart completion, and $END$ leaves the caret before the version value.
     * Reformatting fixes the template's indentation to match the surrounding sequence.
     */
    private val helmDependencyTemplate: TemplateImpl =
        TemplateImpl("helmDependencyTemplate", """- name: ${'$'}NAME${'$'}
  version: ${'$'}END${'$'}1.0.0
  repository: https://
""", "Kubernetes")
            .also { it.addVariable("NAME", "completeSmart()", "", true) }
            .also { it.setToReformat(true) }

  }


}
