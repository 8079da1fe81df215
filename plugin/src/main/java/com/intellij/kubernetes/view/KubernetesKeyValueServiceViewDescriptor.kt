/*
 * Base for service-view nodes that stand for one key/value entry inside a Kubernetes object. The
 * key is both the node's name and its id. Equality and hashing combine the model, the key and the
 * owning resource's namespace and name. Navigation matches on the key first and then uses the
 * parent's resource check.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesNamespacedKeyValueResourceNavigationData
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesKeyValueViewerPanel
import kotlinx.coroutines.CoroutineScope
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup

import io.kubernetes.client.common.KubernetesObject

import java.util.Objects

import javax.swing.Icon
import javax.swing.JComponent

abstract class KubernetesKeyValueServiceViewDescriptor<T : KubernetesObject>
  (private val key: String,
   private val value: String?,
   icon: Icon?,
   apiModel: KubernetesApiModel,
   parentCoroutineScope: CoroutineScope,
   resource: T,
   mapper: KubernetesResourceMapper<T, *>)
  : KubernetesServiceViewDescriptor<T, JComponent>(key, icon, apiModel, parentCoroutineScope, resource, mapper) {

  override fun createCustomActions(): DefaultActionGroup {
    // Offers only the find-usages action for the entry.
    return DefaultActionGroup(ActionManager.getInstance().getAction("Kubernetes.FindUsages"))
  }

  override fun getId(): String {
    return key
  }

  /**
   * Builds a viewer panel for this entry from the project, key, value and resource; value may be
   * null.
   */
  fun createViewer(): JComponent = KubernetesKeyValueViewerPanel(apiModel.project, key, value, resource)
  override fun getContentComponent(): JComponent? = content

  /**
   * Two entries with the same key but in different resources or namespaces stay distinct.
   */
  override fun equals(other: Any?) =
    when {
      this === other -> true
      // Compares exact runtime classes, so instances of two different subclasses are never equal.
      other?.javaClass != javaClass -> false
      this.apiModel != (other as KubernetesKeyValueServiceViewDescriptor<*>).apiModel -> false
      this.id != other.id -> false
      this.resource.metadata.namespace != other.resource.metadata.namespace -> false
      this.resource.metadata.name != other.resource.metadata.name -> false
      else -> true
    }

  /**
   * Hashes the same four fields that equals compares, which keeps the two consistent.
   */
  override fun hashCode(): Int {
    return Objects.hash(apiModel, id, resource.metadata.namespace, resource.metadata.name)
  }

  /**
   * Accepts only namespaced key/value navigation data whose key equals this entry's key.
   */
  override fun isAccepted(navigationData: KubernetesResourceNavigationData) =
    if (navigationData is KubernetesNamespacedKeyValueResourceNavigationData) {
      val keyFound = key == navigationData.key
      keyFound && super.isAccepted(navigationData)
    } else {
      false
    }
}
