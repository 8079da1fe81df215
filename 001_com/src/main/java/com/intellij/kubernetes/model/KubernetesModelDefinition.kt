package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.model.YamlMetaClass

abstract class KubernetesModelDefinition(typeName: String,
                                val specInfo: ModelData.SpecInfo?)
    : YamlMetaClass(typeName) {
    /**
     * Last dot-separated segment, e.g. "apps.v1.Deployment" gives "Deployment".
     */
    val shortName: String by lazy {
        typeName.split('.').last()
    }

    // backed by a HashSet so subclasses can add entries
    val applicableResources: Set<ResourceIdentity> = HashSet()
}
