/*
 * Describes how one kind of Kubernetes entity appears in a resource table and how navigation picks
 * its resources. Subclasses return column descriptors, mostly built by the protected add*Field
 * helpers. Each helper pairs a value extractor with setters for the multi-line and single-line
 * cell renderers. Navigation checks isAccepted on the kind, then mayBeInList, then isAcceptedFor
 * on each resource. The companion holds one shared registry of lazy mapper factories keyed by
 * entity, so registerMapper must run before find can return that entity's mapper.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.ide.util.treeView.FileNameComparator
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.ObservableCachedValue
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesTableCellRenderer
import com.intellij.kubernetes.view.ui.setIterableMultilineValue
import com.intellij.kubernetes.view.ui.setIterableSinglelineValue
import com.intellij.kubernetes.view.ui.setTimestamp
import com.intellij.kubernetes.view.ui.setValue
import com.intellij.util.ui.StatusText
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.custom.Quantity
import java.sql.Types
import java.time.OffsetDateTime
import java.util.Comparator
import javax.swing.SortOrder
import kotlin.reflect.KClass

/**
 * The entity fixes the kind, the list directory name and the resource class used by every helper
 * below.
 */
abstract class KubernetesResourceMapper<T : KubernetesObject, L : KubernetesListObject>(internal val entity: KubernetesEntity<T, L>) {

  abstract fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<T>>

  /**
   * Defaults to null for every resource; subclasses can override it per resource.
   */
  open val T.rootDirectoryName: String?
    get() = null

  fun getDirectoryName(): String = entity.resources

  open fun getResourceDisplayableName(resource: T): String {
    return KubernetesBundle.message("KubernetesResourceMapper.resourceDisplayableName.template",
                                    entity.displayableKind,
                                    resource.metadata.name)
  }

  /**
   * Suspends until the cached list value is available, then casts its items unchecked to List<T>,
   * relying on L holding items of type T.
   */
  suspend fun getItems(value: ObservableCachedValue<L>): List<T> {
    @Suppress("UNCHECKED_CAST")
    return value.getValue().items as List<T>
  }

  /**
   * Compares only the kind; the name is left to isAcceptedFor.
   */
  open fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean {
    return navigationData.kind == entity.kind
  }

  @Suppress("UNUSED_PARAMETER")
  open fun mayBeInList(navigationData: KubernetesResourceNavigationData, getApiModel: () -> KubernetesApiModel): Boolean {
    return true
  }

  @Suppress("UNUSED_PARAMETER")
  open fun isAcceptedFor(resource: T, navigationData: KubernetesResourceNavigationData, getApiModel: () -> KubernetesApiModel): Boolean {
    // Both kind and name must match, so a resource of the right kind with another name is
    // rejected; the namespace is not compared here. An item of a list carries no kind, so the
    // entity's kind stands for it.
    return (resource.kind ?: entity.kind) == navigationData.kind && resource.metadata.name == navigationData.name
  }

  @Suppress("UNUSED_PARAMETER")
  open fun customizeEmptyText(apiModel: KubernetesApiModel, statusText: StatusText) = Unit

  /**
   * The type takes java.sql.Types constants and defaults to VARCHAR. Both renderer setters default
   * to the plain setValue.
   */
  class ColumnDescriptor<K : KubernetesObject>(
    val name: String,
    val type: Int = Types.VARCHAR,
    val sortOrder: SortOrder? = null,
    val comparator: Comparator<*>? = null,
    val setValueToMultiLineRenderer: KubernetesTableCellRenderer.(Any?) -> Unit = KubernetesTableCellRenderer::setValue,
    val setValueToSingleLineRenderer: KubernetesTableCellRenderer.(Any?) -> Unit = KubernetesTableCellRenderer::setValue,
    val singleLineColumnMaxWidth: Int? = null,
    private val getValueFromResource: (resource: K) -> Any?) {
    fun getValue(resource: K): Any? {
      return getValueFromResource(resource)
    }
  }

  protected fun addNameField(): ColumnDescriptor<T> {
    // Sorts ascending with FileNameComparator. A resource without metadata yields a null name.
    return ColumnDescriptor(
      KubernetesBundle.message("KubernetesResourceMapper.nameField.name"),
      sortOrder = SortOrder.ASCENDING,
      comparator = FileNameComparator.INSTANCE
    ) { resource -> resource.metadata?.name }
  }

  /**
   * Builds a TIMESTAMP column from the creation time, and the tooltip template receives the
   * formatted timestamp text.
   */
  protected fun addAgeField(): ColumnDescriptor<T> = addTimestampField(
    KubernetesBundle.message("KubernetesResourceMapper.ageField.name"),
    { KubernetesBundle.message("KubernetesResourceMapper.ageField.tooltip.template", it) }
  ) { resource -> resource.metadata?.creationTimestamp }

  protected fun addLabelsField(): ColumnDescriptor<T> {
    // Hands the labels as an iterable to the multi-line and single-line iterable renderers.
    return addMultilineField(
      KubernetesBundle.message("KubernetesResourceMapper.labelsField.name")
    ) { resource -> resource.metadata?.labels?.getIterable() }
  }

  protected fun addStatusField(getStatus: T.() -> String?) =
    ColumnDescriptor(KubernetesBundle.message("KubernetesResourceMapper.statusField.name"), getValueFromResource = getStatus)

  protected fun addCapacityField(getCapacity: (resource: T) -> Map<String, Quantity>?) =
    ColumnDescriptor(KubernetesBundle.message("KubernetesResourceMapper.capacityField.name")) { resource ->
      getCapacity(resource)?.get("storage")?.toSuffixedString()
    }

  protected fun addAccessModesField(getAccessModes: (resource: T) -> Iterable<String>?) =
    addMultilineField(KubernetesBundle.message("KubernetesResourceMapper.accessModesField.name")) { resource ->
      getAccessModes(resource)?.sorted()
    }

  protected fun addStorageClassField(getStorageClass: T.() -> String?) =
    ColumnDescriptor(KubernetesBundle.message("KubernetesResourceMapper.storageClassField.name"), getValueFromResource = getStorageClass)

  protected fun addReasonField(getReason: T.() -> String?) =
    ColumnDescriptor(KubernetesBundle.message("KubernetesResourceMapper.reasonField.name"), getValueFromResource = getReason)

  protected fun addTimestampField(
    name: String,
    getTooltipText: (timestamp: String) -> String,
    getTimestamp: (resource: T) -> OffsetDateTime?) =
    ColumnDescriptor(
      name,
      type = Types.TIMESTAMP,
      setValueToMultiLineRenderer = { setTimestamp(it, getTooltipText) },
      setValueToSingleLineRenderer = { setTimestamp(it, getTooltipText) },
      getValueFromResource = getTimestamp
    )

  protected fun addMultilineField(name: String, getValueFromResource: (resource: T) -> Iterable<*>?) =
    ColumnDescriptor(name,
                     setValueToMultiLineRenderer = KubernetesTableCellRenderer::setIterableMultilineValue,
                     setValueToSingleLineRenderer = KubernetesTableCellRenderer::setIterableSinglelineValue,
                     getValueFromResource = getValueFromResource)


  companion object {
    // Registering an equal entity again replaces its earlier factory.
    private val mappersByEntity: MutableMap<KubernetesEntity<*, *>, () -> KubernetesResourceMapper<*, *>> = mutableMapOf()

    fun find(predicate: (KubernetesEntity<*, *>) -> Boolean): KubernetesResourceMapper<*, *>? {
      // mutableMapOf keeps insertion order, so the earliest registered match wins. The factory is
      // invoked on every lookup.
      return mappersByEntity.entries.find { predicate(it.key) }?.value?.invoke()
    }

    fun <T : KubernetesObject, L : KubernetesListObject> registerMapper(entity: KubernetesEntity<T, L>,
                                                                        lazyMapper: () -> KubernetesResourceMapper<T, L>) {
      mappersByEntity[entity] = lazyMapper
    }
  }

  val resourceClass: KClass<T> get() = entity.type
}
