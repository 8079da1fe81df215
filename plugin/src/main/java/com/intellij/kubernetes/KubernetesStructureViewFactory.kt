/*
 * Supplies the Kubernetes structure view for YAML files that isKubernetesYaml accepts, and returns
 * null for all other YAML files.
 */
package com.intellij.kubernetes

import com.intellij.ide.structureView.StructureViewBuilder
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.structureView.YAMLCustomStructureViewFactory

class KubernetesStructureViewFactory : YAMLCustomStructureViewFactory {
  override fun getStructureViewBuilder(yamlFile: YAMLFile): StructureViewBuilder? {
    return if (isKubernetesYaml(yamlFile))
      KubernetesStructureViewBuilder(yamlFile)
      else null
  }
}
