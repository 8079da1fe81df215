package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import org.jetbrains.yaml.psi.YAMLFile

/**
 * The object of a chart file that holds values (values.yaml, Chart.yaml, ...): the documents of
 * its files define it, its keys are its children, typed by the schema.
 */
internal open class YamlFileObject(schema: Definition, val chart: Chart, files: Collection<VirtualFile>) : HelmYamlObject(
  name = schema.name,
  definitionElements = files.mapNotNull { PsiManager.getInstance(chart.project).findFile(it) as? YAMLFile }.flatMap { it.documents },
  pathInChart = PathInChart(ObjectPath.ROOT.append(schema.name), chart),
  namesStartWithUpperCase = schema.referencedWithCapitalization,
  schema = schema,
  isRenameableByDefault = true)
