/*
 * Describes, for one kind of Kubernetes resource, how its list is read and sorted and which table
 * columns show it, each as a value extractor plus cell renderers. Subclasses supply the resource's
 * metadata, the raw item list from the cached value on the API model, and the read call, then
 * register extra columns through the protected add helpers. All of those helpers end in the
 * private addField, which builds a Field and stores it in order. The column list starts with the
 * name column added during construction, and `itemsList` returns the raw items sorted by the
 * comparator.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.client.model.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.KubernetesCachedValueSelfServiced
import com.intellij.kubernetes.view.ui.KubernetesIconTableCellRenderer
import com.intellij.kubernetes.view.ui.KubernetesTableCellRenderer
import com.intellij.kubernetes.view.ui.setCreatedAt
import com.intellij.kubernetes.view.ui.setIterableMultilineValue
import com.intellij.kubernetes.view.ui.setIterableSinglelineValue
import com.intellij.kubernetes.view.ui.setLastScheduledAt
import com.intellij.kubernetes.view.ui.setValue
import com.intellij.openapi.Disposable
import io.kubernetes.client.openapi.models.V1ObjectMeta
import javax.swing.Icon
import javax.swing.table.TableCellRenderer
import org.joda.time.DateTime

abstract class KubernetesResourceMapper<T : Any, L>() {

  /**
   * Must be declared before the init block, since property initializers and init blocks run top to
   * bottom and the init block already adds to this list.
   */
  private val _fields = mutableListOf<Field<T>>()

  val fields: List<Field<T>>
    get() = _fields

  /**
   * Because this runs in the base constructor, the name field sits at index 0 before any subclass
   * column is added.
   */
  init {
    // every resource table starts with the resource name column
    addField(
      name = KubernetesBundle.message("KubernetesResourceMapper.nameField.name"),
      getValueFromResource = { resourceName })
  }

  /**
   * Built during base construction, after the init block, so an overriding createComparator runs
   * before the subclass's own properties are initialized.
   */
  private val comparator: Comparator<T> = createComparator()

  abstract fun read(apiModel: KubernetesApiModel,
                    resource: T,
                    disposable: Disposable,
                    onFailure: (Throwable) -> Unit = {},
                    onSuccess: (String) -> Unit)

  open val T.rootDirectoryName: String?
    get() = null

  abstract fun getDirectoryName(): String

  /**
   * Throws a NullPointerException when the metadata has no name.
   */
  val T.resourceName: String
    get() = meta.name!!

  protected abstract val T.meta: V1ObjectMeta

  abstract val KubernetesApiModel.value: KubernetesCachedValueSelfServiced<L>

  /**
   * Sorts a fresh copy on each access; with the default comparator, names "b", "a" come back as
   * "a", "b".
   */
  val L.itemsList: List<T>
    get() = itemsListRaw.sortedWith(comparator)

  protected abstract val L.itemsListRaw: List<T>

  protected open fun createComparator(): Comparator<T> = Comparator { resource1, resource2 ->
    compareValues(resource1.resourceName, resource2.resourceName)
  }

  /**
   * Unless given, the single-line setter reuses the multiline one, so both views render the value
   * the same way; each call of the renderer factory builds a new renderer.
   */
  protected fun addField(name: String,
                         setValueToMultilineRenderer: ((renderer: KubernetesTableCellRenderer, value: Any?) -> Unit) = ::setValue,
                         setValueToSinglelineRenderer: ((renderer: KubernetesTableCellRenderer, value: Any?) -> Unit) = setValueToMultilineRenderer,
                         singlelineColumnMaxWidth: Int? = null,
                         index: Int? = null,
                         getValueFromResource: T.() -> Any?) =
    addField(
      index = index,
      name = name,
      setValueToMultilineRenderer = setValueToMultilineRenderer,
      createSinglelineCellRenderer = { KubernetesTableCellRenderer { value, _ -> setValueToSinglelineRenderer.invoke(this, value) } },
      singlelineColumnMaxWidth = singlelineColumnMaxWidth,
      getValueFromResource = getValueFromResource)

  /**
   * Iterable values use separate setters, so the multiline and single-line cells format the same
   * collection differently.
   */
  protected fun addMultilineField(name: String,
                                  singlelineColumnMaxWidth: Int? = null,
                                  index: Int? = null,
                                  getValueFromResource: T.() -> Iterable<*>?) =
    addField(
      name = name,
      setValueToMultilineRenderer = ::setIterableMultilineValue,
      setValueToSinglelineRenderer = ::setIterableSinglelineValue,
      singlelineColumnMaxWidth = singlelineColumnMaxWidth,
      index = index,
      getValueFromResource = getValueFromResource)

  /**
   * Only the multiline setter is given, so the single-line cell also uses setCreatedAt.
   */
  protected fun addCreatedAtField(name: String,
                                  singlelineColumnMaxWidth: Int? = null,
                                  index: Int? = null,
                                  getValueFromResource: T.() -> DateTime?) =
    addField(
      name = name,
      setValueToMultilineRenderer = ::setCreatedAt,
      singlelineColumnMaxWidth = singlelineColumnMaxWidth,
      index = index,
      getValueFromResource = getValueFromResource)

  protected fun addLastScheduledAtField(name: String,
                                        singlelineColumnMaxWidth: Int? = null,
                                        index: Int? = null,
                                        getValueFromResource: T.() -> DateTime?) =
    addField(
      name = name,
      setValueToMultilineRenderer = ::setLastScheduledAt,
      singlelineColumnMaxWidth = singlelineColumnMaxWidth,
      index = index,
      getValueFromResource = getValueFromResource)

  /**
   * Only the single-line cell shows an icon, picked by getIcon from the extracted value; the
   * multiline cell gets the plain value.
   */
  protected fun addIconField(name: String,
                             getIcon: (value: Any?) -> Icon,
                             singlelineColumnMaxWidth: Int? = null,
                             index: Int? = null,
                             getValueFromResource: T.() -> Any?) =
    addField(
      index = index,
      name = name,
      setValueToMultilineRenderer = ::setValue,
      createSinglelineCellRenderer = { KubernetesIconTableCellRenderer(getIcon) },
      singlelineColumnMaxWidth = singlelineColumnMaxWidth,
      getValueFromResource = getValueFromResource)

  /**
   * A null index appends; any other index inserts and shifts later columns right, so with [Name,
   * Age] index 1 gives [Name, X, Age]; an index outside 0..size makes List.add throw
   * IndexOutOfBoundsException.
   */
  private fun addField(index: Int?,
                       name: String,
                       setValueToMultilineRenderer: (kubernetesTableCellRenderer: KubernetesTableCellRenderer, value: Any?) -> Unit,
                       createSinglelineCellRenderer: () -> TableCellRenderer,
                       singlelineColumnMaxWidth: Int?,
                       getValueFromResource: (resource: T) -> Any?) =
    _fields.add(
      index ?: _fields.size,
      Field(
        name = name,
        setValueToMultilineRenderer = setValueToMultilineRenderer,
        createSinglelineCellRenderer = createSinglelineCellRenderer,
        singlelineColumnMaxWidth = singlelineColumnMaxWidth,
        getValueFromResource = getValueFromResource))

  /**
   * One column: its header, the multiline value setter, a factory for the single-line renderer, an
   * optional width cap, and the extractor applied to each resource.
   */
  class Field<T>(val name: String,
                 val setValueToMultilineRenderer: ((renderer: KubernetesTableCellRenderer, value: Any?) -> Unit),
                 val createSinglelineCellRenderer: () -> TableCellRenderer,
                 val singlelineColumnMaxWidth: Int?,
                 val getValueFromResource: (resource: T) -> Any?)
}
