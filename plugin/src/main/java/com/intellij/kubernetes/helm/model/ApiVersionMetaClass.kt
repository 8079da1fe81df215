/*
 * Enum meta-type whose allowed literals are the API versions HelmModelProvider returns, fixed when
 * each instance is constructed.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.model.spec.Definition
import org.jetbrains.yaml.meta.model.YamlEnumType

class ApiVersionMetaClass(def: Definition) : YamlEnumType("<enum>") {
  init {
    withLiterals(*HelmModelProvider.getInstance().getApiVersions().toTypedArray())
  }
}
