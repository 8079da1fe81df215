/*
 * Describes a value that may be either a plain string or an object with the string fields parent
 * and child.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.model.spec.Definition
import org.jetbrains.yaml.meta.model.YamlAnyOfType
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlStringType

/**
 * Takes a Definition so that it matches the constructor HelmObjectMetaClass looks up reflectively.
 */
class ImportValuesMetaClass(def: Definition) : YamlAnyOfType("string or object", listOf<YamlMetaType>(
    YamlStringType.getInstance(),
    object : YamlMetaClass("object") {
      init {
        addStringFeature("parent")
        addStringFeature("child")
      }
    }
    ))
