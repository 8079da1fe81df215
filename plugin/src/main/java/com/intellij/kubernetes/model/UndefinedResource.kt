/*
 * Describes a Kubernetes resource whose type is not known. It is a YAML meta class with just two
 * required enum scalars, apiVersion and kind, whose allowed values come from the constructor
 * collections.
 */
package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.model.YamlEnumType
import org.jetbrains.yaml.meta.model.YamlMetaClass

internal class UndefinedResource(editableVersions: Collection<String>,
                                 readOnlyVersions: Collection<String>,
                                 validKinds: Collection<String>,
                                 deprecatedKinds: Collection<String>,
                                 nonEditableKinds: Collection<String>) : YamlMetaClass("<k8s resource>") {

  init {
    YamlEnumType("apiVersion")
      .withLiterals(*editableVersions.toTypedArray())
      .withHiddenLiterals(*readOnlyVersions.toTypedArray())
      .let(::addScalarFeature)
      .setRequired()

    // Each kind collection becomes its own literal group (plain, deprecated or hidden), so one
    // list of kinds is split by status.
    YamlEnumType("kind")
      .withLiterals(*validKinds.toTypedArray())
      .withDeprecatedLiterals(*deprecatedKinds.toTypedArray())
      .withHiddenLiterals(*nonEditableKinds.toTypedArray())
      .let(::addScalarFeature)
      .setRequired()
  }
}
