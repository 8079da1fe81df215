/*
 * Flags a `dependencies` key in a Helm chart file with a warning when the owning chart's
 * apiVersion is not "v1", and attaches a quick fix that moves the dependency list into the chart's
 * Chart.yaml. Both validateKey and the fix look the chart up through ChartManager from the file
 * being edited. The fix gathers the source and target PSI elements first and then inserts them
 * inside one named write command with the formatter disabled. Afterwards it reformats only the
 * changed entry, deletes the source file and opens the new `dependencies` entry in Chart.yaml.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.IntentionAndQuickFixAction
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.openInEditor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.getElementType
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLTokenTypes
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

/**
 * Adds only the apiVersion check on top of DependenciesMetaClass; all other key handling is
 * inherited.
 */
internal class DependenciesV1MetaClass(def: Definition) : DependenciesMetaClass(def) {

    override fun validateKey(keyValue: YAMLKeyValue, problemsHolder: ProblemsHolder) {
        val project = keyValue.project
        val manager = project.service<ChartManager>()
        // A key with no backing virtual file, or one that belongs to no known chart, produces no
        // warning.
        val vfsFile = keyValue.getVfsFile() ?: return
        val chart = manager.findChartByRelatedFile(vfsFile) ?: return
        // Only v1 charts keep their dependencies in requirements.yaml; others get a fix moving them to Chart.yaml
        if (chart.model.apiVersion != "v1") {
            // The warning is placed on the key token rather than on the dependency list.
            problemsHolder.registerProblem(keyValue.key!!, KubernetesBundle.message("HelmChartUnknownValuesInspection.requirements.no.longer.used.message"),
                ProblemHighlightType.WARNING,
                *arrayOf<LocalQuickFix>(
                    object : IntentionAndQuickFixAction() {
                        override fun getName() = KubernetesBundle.message("HelmChartUnknownValuesInspection.move.dependencies.to.chart.yaml.quickfix.name")
                        // The family name is the same text as the display name.
                        override fun getFamilyName() = name

                        override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
                            // Returns EMPTY, so no diff preview is shown, even though the fix
                            // edits Chart.yaml and deletes the current file.
                            return IntentionPreviewInfo.EMPTY
                        }

                        override fun applyFix(project: Project, file: PsiFile?, editor: Editor?) {
                            val manager = project.service<ChartManager>()
                            // The chart is looked up again when the fix runs; if the file is no
                            // longer YAML, has no top-level `dependencies` sequence, or the chart
                            // has no Chart.yaml, the fix quietly does nothing.
                            val vfsFile = file?.getVfsFile() ?: return
                            val actualChart = manager.findChartByRelatedFile(vfsFile) ?: return
                            val reqYaml = file as? YAMLFile ?: return
                            val topLevelMapping = reqYaml.getTopLevelMapping() ?: return
                            val sourceDependenciesKeyVal = topLevelMapping.getKeyValueByKeyIgnoreSpaces("dependencies") ?: return
                            val dependencySequence = sourceDependenciesKeyVal.value as? YAMLSequence ?: return
                            val chartFile = actualChart.chartFile ?: return
                            val chartYaml = PsiManager.getInstance(project).findFile(chartFile) as? YAMLFile ?: return
                            // The target mapping and its `dependencies` entry may each be null,
                            // and addDependencies picks where to insert based on which of them
                            // exist.
                            val targetTopLevelMapping = chartYaml.getTopLevelMapping()
                            val targetDependenciesKeyVal = targetTopLevelMapping?.getKeyValueByKeyIgnoreSpaces("dependencies")
                            val generator = YAMLElementGenerator.getInstance(project)
                            val codeStyleManager = CodeStyleManager.getInstance(project)

                            // All edits run as one named write command. The editor is then opened
                            // by querying Chart.yaml again, because before the insert the target
                            // entry may not have existed.
                            WriteCommandAction.writeCommandAction(project)
                                .withName(name)
                                .compute<PsiElement?, RuntimeException> {
                                    applyFixInWriteCommand(codeStyleManager, targetDependenciesKeyVal, targetTopLevelMapping, chartYaml, dependencySequence, generator, sourceDependenciesKeyVal, reqYaml)
                                }
                                .also { chartYaml.getTopLevelMapping()?.getKeyValueByKeyIgnoreSpaces("dependencies")?.let { openInEditor(it) } }
                        }

                        // Returns the added element, or null when nothing was added; the source
                        // file is deleted only in the non-null case.
                        private fun applyFixInWriteCommand(codeStyleManager: CodeStyleManager, targetDependenciesKeyVal: YAMLKeyValue?,
                                                           targetTopLevelMapping: YAMLMapping?, chartYaml: YAMLFile,
                                                           dependencySequence: YAMLSequence, generator: YAMLElementGenerator,
                                                           sourceDependenciesKeyVal: YAMLKeyValue, reqYaml: YAMLFile) =
                            codeStyleManager.performActionWithFormatterDisabled(Computable {
                                // Insertion happens with formatting off, and then only the nearest
                                // YAMLKeyValue around the added element is reformatted. For
                                // example, items appended to an existing list cause the whole
                                // `dependencies` entry in Chart.yaml to be reformatted.
                                addDependencies(targetDependenciesKeyVal, targetTopLevelMapping, chartYaml, dependencySequence, generator, sourceDependenciesKeyVal)
                            })
                                ?.also { changedElement ->
                                    changedElement.getTypedAncestorOrSelf(YAMLKeyValue::class.java)?.let { keyValue ->
                                        codeStyleManager.reformat(keyValue, true)
                                    }
                                }
                                ?.also {
                                    // requirements.yaml is deleted only when something was added;
                                    // a null result, for example when Chart.yaml has no document, keeps it.
                                    reqYaml.delete()
                                }

                        private fun addDependencies(targetDependenciesKeyVal: YAMLKeyValue?, targetTopLevelMapping: YAMLMapping?,
                                                    chartYaml: YAMLFile, dependencySequence: YAMLSequence,
                                                    generator: YAMLElementGenerator, sourceDependenciesKeyVal: YAMLKeyValue) =
                            when {
                                targetDependenciesKeyVal != null -> {
                                    // The items join an existing sequence, so Chart.yaml keeps one
                                    // list; any other value gets the sequence appended after it.
                                    val targetSequence = targetDependenciesKeyVal.value as? YAMLSequence
                                    if (targetSequence != null) {
                                        // Each source item gets a line break first if needed. The
                                        // result is the last item added, so an empty source
                                        // sequence yields null, which leaves the source file in
                                        // place and skips reformatting.
                                        dependencySequence.items.map { item ->
                                            targetSequence.addEolIfNeeded(generator)
                                            targetSequence.add(item)
                                        }.lastOrNull()
                                    }
                                    else {
                                        targetDependenciesKeyVal.addEolIfNeeded(generator)
                                        // Here the whole source sequence is added as a child of
                                        // the existing key-value, after its current value.
                                        targetDependenciesKeyVal.add(dependencySequence)
                                    }
                                }

                                // Chart.yaml has a top-level mapping but no `dependencies` key, so
                                // the entire source key-value, with key and list, is added to that
                                // mapping.
                                targetTopLevelMapping != null -> {
                                    targetTopLevelMapping.addEolIfNeeded(generator)
                                    targetTopLevelMapping.add(sourceDependenciesKeyVal)
                                }

                                else -> {
                                    // With no top-level mapping, the key-value goes into the first
                                    // document; if there is no document, the result is null.
                                    chartYaml.documents.firstOrNull()?.also {
                                        it.addEolIfNeeded(generator)
                                        it.add(sourceDependenciesKeyVal)
                                    }
                                }
                            }

                        // Appends a line break unless the element already ends with one
                        private fun PsiElement.addEolIfNeeded(generator: YAMLElementGenerator) {
                            // An element with no children gets no line break.
                            lastChild?.let { child ->
                                if (child.getElementType() != YAMLTokenTypes.EOL) {
                                    this.add(generator.createEol())
                                }
                            }
                        }
                    }
                )
            )
        }
    }
}
