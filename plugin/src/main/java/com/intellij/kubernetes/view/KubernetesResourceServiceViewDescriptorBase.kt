/*
 * Base descriptor that shows one Kubernetes object as a service-view node. It derives an id from
 * the object's metadata, joins the shared resource actions with any subclass extras, and routes
 * content either into the service-view panel or into an editor tab. The route depends on
 * showServiceViewContentInEditor and the preview flag. Each read of content.component is wrapped
 * in whenNotDisposed, and every caller handles its null result.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.whenNotDisposed
import com.intellij.kubernetes.view.inEditor.showContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentPreviewInEditor
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.kubernetes.view.ui.actions.KubernetesDeleteResourceProvider
import com.intellij.kubernetes.view.ui.actions.KubernetesViewYAMLAction
import com.intellij.kubernetes.view.ui.actions.createResourceActionsGroup
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import io.kubernetes.client.common.KubernetesObject
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope

/**
 * The superclass call reads resource.metadata.name with !!, so a resource without a name throws
 * NullPointerException at construction.
 */
abstract class KubernetesResourceServiceViewDescriptorBase<T : KubernetesObject, C : KubernetesResourceContent<T>>(
  resource: T, apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  mapper: KubernetesResourceMapper<T, *>,
  icon: Icon? = null)
  : KubernetesServiceViewDescriptor<T, C>(resource.metadata.name!!, icon, apiModel, parentCoroutineScope, resource, mapper) {

  /**
   * The shared resource actions come first, then the subclass group, which is empty by default.
   */
  override fun createCustomActions(): DefaultActionGroup =
    DefaultActionGroup(createResourceActionsGroup(), createAdditionalCustomActions())

  protected open fun createAdditionalCustomActions(): DefaultActionGroup =
    DefaultActionGroup()

  /**
   * Example: a namespaced pod named web in namespace dev gives "dev/web", and a cluster-scoped
   * node n1 gives "n1". A nameless resource falls back to its uid, then to the metadata's
   * toString().
   */
  override fun getId(): String =
    resource.metadata.run {
      val name = name
        ?: return@run uid ?: toString()

      // For kinds the mapper marks as not namespaced, the namespace is dropped, so a namespace
      // value on such an object never enters its id.
      val namespace = if (mapper.entity.isNamespaced)
        namespace
      else null

      val namespacePrefix = namespace?.let { "$it/" } ?: ""
      "${namespacePrefix}${name}"
    }

  /**
   * Returns null when content is shown in an editor, which leaves the panel empty; it also returns
   * null once disposed.
   */
  override fun getContentComponent(): JComponent? =
    whenNotDisposed { content.component }?.takeIf { !showServiceViewContentInEditor }

  /**
   * In editor mode the click always counts as handled, even if nothing opened because of disposal.
   * Otherwise it opens the YAML view on the panel component and returns false only when no
   * component exists.
   */
  override fun handleDoubleClick(event: MouseEvent): Boolean =
    if (showServiceViewContentInEditor) {
      whenNotDisposed { content.component }?.let { componentToFocus ->
        showContentInEditor(apiModel.project, componentToFocus, this, presentation, id, this)
      }
      true
    } else {
      getContentComponent()
        ?.let { component ->
          KubernetesViewYAMLAction.perform(component, event)
          true
        }
        ?: false
    }

  override fun getDataProvider(): DataProvider =
    KubernetesDeleteResourceProvider.dataProvider

  override fun getRemover(): Runnable? =
    null

  /**
   * Opens a preview editor tab only when the preview setting is on; selectedServices is not
   * consulted.
   */
  override fun onNodeSelected(selectedServices: List<Any>?) {
    if (!showServiceViewContentPreviewInEditor) return
    whenNotDisposed { content.component }?.let { componentToFocus ->
      showContentInEditor(apiModel.project, componentToFocus, this, presentation, id, this, isPreview = true)
    }
  }
}
