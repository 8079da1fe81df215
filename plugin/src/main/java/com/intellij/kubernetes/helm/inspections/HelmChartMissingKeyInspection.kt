/*
 * Reports required keys missing from a Helm chart YAML file by handing the base YAML inspection
 * the meta-type provider that HelmModelProvider gives for the inspected file.
 */
package com.intellij.kubernetes.helm.inspections

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.helm.model.HelmModelProvider
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.impl.YamlMissingKeysInspectionBase

internal class HelmChartMissingKeyInspection : YamlMissingKeysInspectionBase() {
  override fun getMetaTypeProvider(holder: ProblemsHolder): YamlMetaTypeProvider? {
    return HelmModelProvider.getInstance().getMetaTypeProvider(holder.file)
  }
}
