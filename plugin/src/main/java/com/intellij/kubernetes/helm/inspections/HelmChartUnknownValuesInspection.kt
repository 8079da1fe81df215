/*
 * Reports values the Helm chart model does not allow by handing the base YAML inspection the
 * meta-type provider that HelmModelProvider gives for the inspected file.
 */
package com.intellij.kubernetes.helm.inspections

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.helm.model.HelmModelProvider
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.impl.YamlUnknownValuesInspectionBase

class HelmChartUnknownValuesInspection : YamlUnknownValuesInspectionBase() {
  override fun getMetaTypeProvider(holder: ProblemsHolder): YamlMetaTypeProvider? {
    return HelmModelProvider.getInstance().getMetaTypeProvider(holder.file)
  }
}
