/*
 * Maps a Kubernetes resource kind to the table columns that list it and turns YAML or JSON text
 * into a typed Kubernetes object. Each mapper builds ColumnDescriptor columns from small field
 * helpers, each pairing a value getter with cell renderers, and decides whether navigation data
 * points at one of its resources. Mappers are registered as factories per entity in the companion
 * registry. The text parsers look up the mapper whose entity kind equals the object's `kind` field
 * and deserialize into that mapper's resource class.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.ide.util.treeView.FileNameComparator
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesTableCellRenderer
import com.intellij.kubernetes.view.ui.formatAge
import com.intellij.kubernetes.view.ui.formatISO
import com.intellij.ui.components.JBTextArea
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.StatusText
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.custom.Quantity
import java.time.OffsetDateTime
import javax.swing.SortOrder
import javax.swing.table.TableCellRenderer
import kotlin.reflect.KClass
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.google.gson.JsonSyntaxException
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.concurrency.ThreadingAssertions
import io.kubernetes.client.openapi.JSON
import org.jetbrains.annotations.ApiStatus

/**
 * Describes the table columns for a kubernetes resource
 */
abstract class KubernetesResourceMapper<T : KubernetesObject, L : KubernetesListObject>(internal val entity: KubernetesEntity<T, L>) {

  /**
   * The class jsonToKubernetesObject deserializes into once this mapper is chosen by kind.
   */
  val resourceClass: KClass<T>
    get() {
      return entity.type
    }

  abstract fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<T, *>>

  open fun customizeEmptyText(apiModel: KubernetesApiModel, statusText: StatusText) {}

  /**
   * Sorted ascending by default with the file-name comparator; the value is null when the resource
   * has no metadata.
   */
  protected fun addNameField(): ColumnDescriptor<T, String> {
    return ColumnDescriptor<T, String>(KubernetesBundle.message("KubernetesResourceMapper.nameField.name"),
                                       String::class,
                                       SortOrder.ASCENDING,
                                       FileNameComparator.getInstance(),
                                       getValue = { metadata?.name })
  }

  protected fun addAgeField(): ColumnDescriptor<T, OffsetDateTime> {
    // The identity function puts the plain ISO time in the tooltip, while the cell shows the age.
    return addTimestampField(KubernetesBundle.message("KubernetesResourceMapper.ageField.name"), { it }, { metadata?.creationTimestamp })
  }

  protected fun addLabelsField(): ColumnDescriptor<T, Iterable<*>> {
    // One "key=value" line per label; a resource without labels yields null and an empty cell.
    return addMultilineField(KubernetesBundle.message("KubernetesResourceMapper.labelsField.name")) {
      metadata?.labels?.map { "${it.key}=${it.value}" }
    }
  }

  protected fun addStatusField(getStatus: T.() -> String?): ColumnDescriptor<T, String> {
    return ColumnDescriptor.simple<T, String>(KubernetesBundle.message("KubernetesResourceMapper.statusField.name"), getStatus)
  }

  protected fun addCapacityField(getCapacity: T.() -> Map<String, Quantity>?): ColumnDescriptor<T, String> {
    // Only the "storage" entry is shown, in suffixed form; other capacity keys are ignored.
    return ColumnDescriptor.simple<T, String>(KubernetesBundle.message("KubernetesResourceMapper.capacityField.name")) {
      getCapacity()?.get("storage")?.toSuffixedString()
    }
  }

  protected fun addAccessModesField(getAccessModes: T.() -> Iterable<String>?): ColumnDescriptor<T, Iterable<*>> {
    return addMultilineField(KubernetesBundle.message("KubernetesResourceMapper.accessModesField.name")) { getAccessModes() }
  }

  protected fun addStorageClassField(getStorageClass: T.() -> String?): ColumnDescriptor<T, String> {
    return ColumnDescriptor.simple<T, String>(KubernetesBundle.message("KubernetesResourceMapper.storageClassField.name"), getStorageClass)
  }

  protected fun addReasonField(getReason: T.() -> String?): ColumnDescriptor<T, String> {
    return ColumnDescriptor.simple<T, String>(KubernetesBundle.message("KubernetesResourceMapper.reasonField.name"), getReason)
  }

  protected fun addTimestampField(
    name: String,
    getTooltipText: (String) -> String,
    getTimestamp: T.() -> OffsetDateTime?
  ): ColumnDescriptor<T, OffsetDateTime> {
    return ColumnDescriptor(name,
                            OffsetDateTime::class,
                            singleLineRenderer = object : KubernetesTableCellRenderer() {
                              // A value that is not a timestamp returns before text or tooltip are
                              // set.
                              override fun JBTextArea.setValue(value: Any?, row: Int) {
                                val timestamp = value as? OffsetDateTime
                                if (timestamp == null) return // empty cell
                                text = formatAge(timestamp)
                                toolTipText = getTooltipText(formatISO(timestamp))
                              }
                            },
                            getValue = getTimestamp)
  }

  protected fun <Aspect> addMultilineField(name: String, getValueFromResource: T.() -> Iterable<Aspect>?): ColumnDescriptor<T, Iterable<*>> {
    val singleLineRenderer = object : KubernetesTableCellRenderer() {
      // With an empty separator and limit 1, ["a=1", "b=2"] shows "a=1..." in the cell, while the
      // tooltip lists every item separated by "<br>".
      override fun JBTextArea.setValue(value: Any?, row: Int) {
        val iterable = value as? Iterable<*>
        text = iterable?.joinToString(separator = "", limit = 1)
        toolTipText = iterable?.joinToString(separator = "<br>")
      }
    }
    val multiLineRenderer = object : KubernetesTableCellRenderer() {
      // In multiline mode every item gets its own line, so no tooltip is needed.
      override fun JBTextArea.setValue(value: Any?, row: Int) {
        val iterable = value as? Iterable<*>
        text = iterable?.joinToString(separator = "\n")
        toolTipText = null
      }
    }
    return ColumnDescriptor<T, Iterable<*>>(name,
                                            Iterable::class,
                                            singleLineRenderer = singleLineRenderer,
                                            multiLineRenderer = multiLineRenderer,
                                            getValue = getValueFromResource)
  }

  /**
   * Null by default; a subclass can give its resources a root directory name.
   */
  open val T.rootDirectoryName: String?
    get() = null

  /**
   * The directory name is the entity's resource name.
   */
  fun getDirectoryName(): String {
    return entity.resource
  }

  open fun getResourceDisplayableName(resource: T): String {
    return KubernetesBundle.message("KubernetesResourceMapper.resourceDisplayableName.template", entity.displayableKind, resource.metadata.name)
  }

  open fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean {
    // Matches on kind alone; isAcceptedFor also compares the name.
    return navigationData.kind == entity.kind
  }

  /**
   * By default any navigation target may be in this mapper's list, so no list is ruled out early.
   */
  open fun mayBeInList(navigationData: KubernetesResourceNavigationData, getApiModel: () -> KubernetesApiModel): Boolean = true

  /**
   * Returns `true` if `navigationData` denotes the given `resource`.
   */
  open fun isAcceptedFor(
    resource: T,
    navigationData: KubernetesResourceNavigationData,
    getApiModel: () -> KubernetesApiModel
  ): Boolean {
    // An object read from a list often has no kind of its own, so the entity's kind stands in; a
    // resource named "web" matches only data with this kind and the name "web".
    return (resource.kind ?: entity.kind) == navigationData.kind && resource.metadata.name == navigationData.name
  }

  companion object {

    /**
     * Factories keyed by entity; registering the same entity again replaces its factory.
     */
    private val mappersByEntity = mutableMapOf<KubernetesEntity<*, *>, () -> KubernetesResourceMapper<*, *>>()

    fun find(predicate: (KubernetesEntity<*, *>) -> Boolean): KubernetesResourceMapper<*, *>? {
      // Takes the first entry, in registration order, whose entity satisfies the predicate, and
      // calls its factory on every find.
      return mappersByEntity.entries.find { predicate.invoke(it.key) }?.value?.invoke()
    }

    fun <T : KubernetesObject, L : KubernetesListObject> registerMapper(
      entity: KubernetesEntity<T, L>,
      lazyMapper: () -> KubernetesResourceMapper<T, L>
    ) {
      mappersByEntity[entity] = lazyMapper
    }
  }

  /**
   * A ColumnInfo whose cell value comes from getValue run on the item; the multiline renderer
   * falls back to the single-line one.
   */
  class ColumnDescriptor<Item : KubernetesObject, Aspect : Any>(
    name: String,
    private val columnClass: KClass<Aspect>,
    val sortOrder: SortOrder? = null,
    val viewComparator: Comparator<Aspect>? = null,
    val singleLineRenderer: TableCellRenderer = KubernetesTableCellRenderer(),
    val multiLineRenderer: TableCellRenderer = singleLineRenderer,
    val singleLineColumnMaxWidth: Int? = null,
    private val getValue: Item.() -> Aspect?
  ) : ColumnInfo<Item, Aspect>(name) {

    companion object {
      /**
       * The reified type argument supplies the column class, so a caller passes only a name and a
       * getter.
       */
      inline fun <Item : KubernetesObject, reified Aspect : Any> simple(
        name: String,
        noinline getValue: Item.() -> Aspect?
      ): ColumnDescriptor<Item, Aspect> = ColumnDescriptor(name, Aspect::class, getValue = getValue)
    }

    override fun valueOf(item: Item): Aspect? {
      return getValue.invoke(item)
    }

    override fun getColumnClass(): Class<*> {
      return columnClass.java
    }
  }
}

private val yamlReader = ObjectMapper(YAMLFactory())

private val jsonWriter = ObjectMapper()

/**
 * Sorted by key, so {"b": "2", "a": "1"} gives ["a: 1", "b: 2"].
 */
val Map<String, String>.iterable: Iterable<String>
  get() = entries.sortedBy { it.key }.map { "${it.key}: ${it.value}" }

@ApiStatus.Internal
fun jsonToKubernetesObject(obj: JsonNode): KubernetesObject? {
  // Must run on a background thread and outside a read action; both assertions fail otherwise.
  ThreadingAssertions.assertBackgroundThread()
  ThreadingAssertions.assertNoReadAccess()

  // Text without apiVersion or metadata is not treated as a Kubernetes object.
  obj["apiVersion"] ?: return null
  obj["metadata"] ?: return null
  // A non-text or missing kind yields null, and so does a kind with no registered mapper.
  val kind = obj["kind"]?.textValue()?.trim() ?: return null
  val mapper = KubernetesResourceMapper.find { it.kind == kind } ?: return null
  // The tree is written back to a JSON string because the client's JSON deserializer reads from
  // text.
  val objJson = jsonWriter.writeValueAsString(obj)
  return try {
    // Syntax and validation failures are logged at debug level and give null; any other exception
    // reaches the caller.
    JSON().deserialize(objJson, mapper.resourceClass.java)
  }
  catch (e: JsonSyntaxException) {
    logger<KubernetesResourceMapper<*, *>>().debug("Failed to deserialize kubernetes object: ${e.message}")
    null
  }
  catch (e: IllegalArgumentException) {
    logger<KubernetesResourceMapper<*, *>>().debug("Failed to validate kubernetes object: ${e.message}")
    null
  }
}

@ApiStatus.Internal
fun yamlToKubernetesObject(yamlText: String): KubernetesObject? {
  // The YAML is read into a Jackson tree, and any parse error from this read is not caught here.
  val obj: JsonNode = yamlReader.readValue(yamlText, JsonNode::class.java)
  return jsonToKubernetesObject(obj)
}
