/*
 * Models one node of a Helm chart's values tree as a HelmObject, built from YAML PSI elements and
 * an optional schema Definition. At construction it works out the node's mappings, the names it
 * offers and its flags from the schema. The names are the schema keys plus, when the schema allows
 * any names, the keys found in the YAML. findChildObject goes one step down, either into the
 * "<iter>" sequence item or into a named key. It returns a new HelmYamlObject with narrowed
 * elements and schema and an extended PathInChart. A schema-described node with no YAML gets a
 * synthetic declaration element from a POM target.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.pom.PomTarget
import com.intellij.pom.references.PomService
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

internal open class HelmYamlObject(
  override val name: String,
  override val definitionElements: Collection<PsiElement>,
  val pathInChart: PathInChart,
  private val namesStartWithUpperCase: Boolean,
  private val schema: Definition?,
  private val isRenameableByDefault: Boolean) : HelmObject {

  /**
   * Only mapping-valued elements count; a key-value whose value is a scalar or sequence, or a
   * document whose top-level value is not a mapping, adds nothing.
   */
  val mappings: Collection<YAMLMapping> =
    definitionElements.mapNotNull { element: PsiElement ->
      when(element) {
        is YAMLMapping -> element
        is YAMLKeyValue -> element.value as? YAMLMapping
        is YAMLDocument -> element.topLevelValue as? YAMLMapping
        else -> null
      }
    }

  private val schemaNames: Set<String> =
    schema
      ?.takeIf { !it.isSequence }
      ?.definitions
      ?.keys
    ?: emptySet()

  private val anyNames: Boolean =
    schema == null
    || schema.anyNames

  /**
   * YAML keys are collected only when names are open; under a schema that does not allow any
   * names, only schemaNames are offered.
   */
  private val userDefinedNames: Set<String> =
    if (anyNames && mappings.isNotEmpty()) {
      mappings
        .flatMap { it.keyValues }
        .map { it.getEffectiveKeyText() }
        .toSet()
    }
    else emptySet()

  private val isFunction: Boolean = schema?.isFunction ?: false
  private val isRequired: Boolean = schema?.required ?: false
  private val isDeprecated: Boolean = schema?.deprecated ?: false
  private val isOverridable: Boolean = schema?.overridable ?: false
  /**
   * An explicit schema value wins, including false; the constructor default applies when there is
   * no schema or the schema leaves renameable null.
   */
  private val isRenameable: Boolean = schema?.renameable ?: isRenameableByDefault

  /**
   * A null renameable in the schema counts as true here, so only an explicit false clears this
   * flag.
   */
  override val mustHaveValueDefinition: Boolean = schema != null && schema.renameable != false

  /**
   * In upper-case mode each name is capitalized, e.g. "replicaCount" is offered as "ReplicaCount";
   * findChildObject reverses this with decapitalize.
   */
  override val names: Set<String> by lazy {
    (schemaNames + userDefinedNames)
      .map { if (namesStartWithUpperCase) it.capitalize() else it }
      .toSet()
  }

  override val description: String? = schema?.description

  override val declarationElements: Collection<PsiElement>
    get() =
      if (definitionElements.isEmpty() && schema != null) {
        // This is a getter, so each access converts a newly created POM target to PSI.
        listOf(PomService.convertToPsi(pathInChart.chart.project, createPomTarget()))
      }
      else emptyList()

  override fun isFunction(): Boolean = isFunction

  override fun isRequired(): Boolean = isRequired

  override fun isDeprecated(): Boolean = isDeprecated

  override fun isOverridable(): Boolean = isOverridable

  override fun isRenameable(): Boolean = isRenameable

  protected open fun createPomTarget(): PomTarget = HelmValuePomTarget(name, pathInChart, isRenameable())

  override fun findChildObject(name: String): HelmObject? {
    // "<iter>" stands for the item of a sequence value
    if (name == "<iter>") {
      // Clearing isSequence on the copy makes the item's own definitions visible to schemaNames
      // and to the named lookup below.
      val collectionItemSchema =
        schema
          ?.takeIf { it.isSequence }
          ?.copy(isSequence = false)

      val collectionItemElements =
        if (mappings.isNotEmpty())
          // With mappings, the first key-value of each mapping stands for an item; otherwise the
          // value of the first item of each YAML sequence value is used.
          mappings.mapNotNull { it.keyValues.firstOrNull() }
        else
          definitionElements.filterIsInstance<YAMLKeyValue>().map { it.value }.filterIsInstance<YAMLSequence>()
            .mapNotNull { it.items.firstOrNull()?.value }

      // If neither a schema nor elements exist, control falls through and "<iter>" is looked up as
      // an ordinary key.
      if (collectionItemSchema != null
          || collectionItemElements.isNotEmpty()) {
        return HelmYamlObject(
          name = "<iter>",
          definitionElements = collectionItemElements,
          pathInChart = pathInChart.append("<iter>"),
          namesStartWithUpperCase = namesStartWithUpperCase,
          schema = collectionItemSchema,
          isRenameableByDefault = isRenameableByDefault)
      }
    }

    // The name is decapitalized before lookup, so "ReplicaCount" finds the definition
    // "replicaCount".
    val schemaForName = schema
                          ?.takeIf { !it.isSequence }
                          ?.definitions
                          ?.get(name.decapitalize())

    if (schemaForName == null
        && !anyNames ) return null

    // In upper-case mode a lowercase or empty name is rejected, even if such a key exists.
    if (namesStartWithUpperCase && name.firstOrNull()?.isUpperCase() != true) return null

    val keyValForNames = mappings.mapNotNull { mapping ->
      mapping.getKeyValueByKeyIgnoreSpaces(key = if (namesStartWithUpperCase) name.decapitalize() else name)
    }

    if (schemaForName == null
        && keyValForNames.isEmpty()) return null

    // The non-null assertion is reached only when no key matched, and the check above then
    // guarantees a schema entry.
    val objectName = keyValForNames.firstOrNull()?.getEffectiveKeyText() ?: schemaForName!!.name
    val chart = pathInChart.append(if (namesStartWithUpperCase) objectName.capitalize() else objectName)

    return HelmYamlObject(
      name = objectName,
      definitionElements = keyValForNames,
      pathInChart = chart,
      namesStartWithUpperCase = namesStartWithUpperCase,
      schema = schemaForName,
      isRenameableByDefault = isRenameableByDefault)
  }
}
