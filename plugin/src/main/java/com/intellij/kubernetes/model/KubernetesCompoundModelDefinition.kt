/*
 * Combines constituent types as all-of and also acts as a Kubernetes model definition. The display
 * name comes from the first enum constituent, otherwise from the first constituent. The applicable
 * resources come only from the first type, if it is a model definition; otherwise the set is
 * empty.
 */
package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.model.YamlEnumType
import org.jetbrains.yaml.meta.model.YamlMetaType

internal class KubernetesCompoundModelDefinition(typeName: String,
                                                 override val specInfo: ModelData.SpecInfo,
                                                 constituents: List<YamlMetaType>)
  : KubernetesAllOfType(typeName, constituents), KubernetesModelDefinition {

  init {
    // An empty constituent list makes first() throw here.
    displayName = constituents.firstOrNull { c -> c is YamlEnumType }?.displayName ?: constituents.first().displayName
  }


  override val applicableResources: Set<ResourceIdentity>
    get() = (myTypes.first() as? KubernetesModelDefinition)?.applicableResources ?: emptySet()

}
