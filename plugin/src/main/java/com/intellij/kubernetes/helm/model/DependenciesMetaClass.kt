package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.model.spec.Definition

/**
 * The meta type of the `dependencies` of a chart: a sequence of dependency mappings (name,
 * version, repository, ...) as the spec defines them.
 */
open class DependenciesMetaClass(def: Definition) : HelmObjectMetaClass("Dependency", def)
