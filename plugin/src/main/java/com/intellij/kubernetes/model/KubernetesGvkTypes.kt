package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.model.YamlStringType

/**
 * The type of a resource's `apiVersion` value, named by the spec refinements (`x-intellij-metatype`).
 */
class KubernetesApiVersionType(typeName: String, val specInfo: ModelData.SpecInfo) : YamlStringType(typeName)

/**
 * The type of a resource's `kind` value, named by the spec refinements (`x-intellij-metatype`).
 */
class KubernetesResourceKindType(typeName: String, val specInfo: ModelData.SpecInfo) : YamlStringType(typeName)
