package com.intellij.kubernetes.model

import com.intellij.kubernetes.findKeyValue
import com.intellij.kubernetes.getEffectiveValueText
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Finds the name of the map object whose key a scalar names: the value of [nameKey] in the mapping
 * that holds the name.
 */
abstract class MapObjectNameManipulatorBase(private val nameKey: String) {

  abstract fun getMapObjectNameHolderMapping(mapKeyScalar: YAMLScalar): YAMLMapping?

  /**
   * Null when there is no holder mapping or it names no map object.
   */
  fun getMapObjectName(mapKeyScalar: YAMLScalar): String? =
    getMapObjectNameHolderMapping(mapKeyScalar)
      ?.findKeyValue(nameKey)
      ?.getEffectiveValueText()
      ?.takeIf { it.isNotEmpty() }
}
