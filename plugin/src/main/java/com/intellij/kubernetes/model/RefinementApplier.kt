package com.intellij.kubernetes.model

import com.intellij.kubernetes.K8sSpecVersion
import com.intellij.kubernetes.model.openapi.OpenApiSpec
import com.intellij.kubernetes.model.openapi.SchemaObject
import com.intellij.openapi.util.io.FileUtil
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Field

/**
 * This class applies model refinements matching the given K8S version on top of the main spec.
 * Specs recorded in `reflist.txt` with a version later than the main spec version will not be applied.
 * Only definitions already present in the main spec are refined.
 */
class RefinementApplier(private val classLoader: ClassLoader, private val mainSpecVersion: String) {

  companion object {
    //relative to resources root
    private const val refinementSpecFolder = "api-spec/refine"
  }

  /**
   * Refinements are applied oldest first, so a later version overwrites fields set by an earlier
   * one.
   */
  fun apply(mainSpec: OpenApiSpec) {
    val availableRefinementSpecNames = readAvailableRefinementSpecNames()
      .filterAndSortApplicableRefinementSpecs()

    availableRefinementSpecNames.forEach {
      apply(mainSpec.definitions, readRefinementSpec(it).definitions)
    }
  }

  private fun apply(originalDefinitions: Map<String, SchemaObject>,
                    refiningDefinitions: Map<String, SchemaObject>) {
    // Definitions absent from the main spec are ignored; nothing is added.
    for ((definitionId, refiningDefinition) in refiningDefinitions) {
      originalDefinitions[definitionId]?.let { originalDefinition ->
        applyRefinement(originalDefinition, refiningDefinition)
      }
    }
  }

  private fun applyRefinement(originalDefinition: SchemaObject, refiningDefinition: SchemaObject) {
    // metatypeName and readOnly
    originalDefinition.metatypeName = refiningDefinition.metatypeName
    // readOnly is only overridden when the refinement specifies it
    if (refiningDefinition.readOnly != null) {
      originalDefinition.readOnly = refiningDefinition.readOnly
    }
    // process properties
    val originalDefinitionProperties = originalDefinition.properties
    for ((propertyName, refiningProperty) in refiningDefinition.properties) {
      originalDefinitionProperties[propertyName]?.let { originalProperty ->
        // override the original value with each non-null refining field
        patchFields(originalProperty, refiningProperty)
      }
    }
  }

  private fun <T : Any> patchFields(original: T, refining: T) {
    try {
      getAllFields(original::class.java).forEach { field ->
        field.isAccessible = true
        // Null fields in the refinement leave the original value in place, so a refinement can set
        // but never clear a field.
        val value2 = field.get(refining) ?: return@forEach
        field.set(original, value2)
      }
    } catch (e: IllegalAccessException) {
      // Wrapped unchecked so callers need not handle reflection errors.
      throw RuntimeException(e)
    }
  }

  private fun getAllFields(type: Class<*>): List<Field> {
    val thisFields = type.declaredFields.toList()
    val superclass = type.superclass
    if (superclass != null)
      // The union drops duplicate Field objects and keeps superclass fields first.
      return (getAllFields(superclass) union thisFields).toList()
    return thisFields
  }

  private fun readAvailableRefinementSpecNames(): List<String> {
    // The list file must exist; a missing resource fails here. Each line "1.20" becomes
    // "refine-1.20.json".
    return BufferedReader(InputStreamReader(classLoader.getResourceAsStream("$refinementSpecFolder/reflist.txt")!!)).use { FileUtil.loadLines(it) }
      .map { "refine-$it.json" }
  }

  private fun readRefinementSpec(specFileName: String): OpenApiSpec {
    val resourceAsStream = classLoader.getResourceAsStream("$refinementSpecFolder/$specFileName")!!
    val spec = OpenApiSpec.loadFrom(resourceAsStream.reader())!!
    // For mapping extended type ids in refinement, if any.
    for (def in ArrayList(spec.definitions.values)) {
      // Each alias id points to the same definition object, so refinements keyed by either id
      // reach it.
      def.otherTypeIds?.forEach { otherTypeId ->
        spec.definitions[otherTypeId] = def
      }
    }
    return spec
  }

  /**
   * Selects only the refinement spec files that fit the k8s version of the current main spec
   * and sorts them ascending.
   */
  private fun List<String>.filterAndSortApplicableRefinementSpecs(): List<String> {
    val mainVersion = K8sSpecVersion.fromString(mainSpecVersion)
    return this
      .map { Pair(it, K8sSpecVersion.fromString(it.extractSpecVersion())) }
      .filter { it.second <= mainVersion }
      .sortedBy { it.second }
      .map{ it.first }
  }

  /**
   * "refine-1.20.json" yields "1.20": text after the last dash, before the last dot.
   */
  private fun String.extractSpecVersion() = substringBeforeLast('.').substringAfterLast('-')
}
