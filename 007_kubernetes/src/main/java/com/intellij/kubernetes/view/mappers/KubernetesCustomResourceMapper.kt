/*
 * Builds a table mapper for custom resources described by a CustomResourceDefinition. The factory
 * derives an entity from the definition, picks a state watcher for it, and registers the mapper
 * before returning it. The mapper shows name and age columns and accepts navigation to definition
 * kinds as well as whatever the base class accepts.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.api.crd.KubernetesCustomResourceList
import com.intellij.kubernetes.util.KubernetesStateFlowWatcher
import com.intellij.kubernetes.util.KubernetesStateWatcher
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

class KubernetesCustomResourceMapper private constructor(
  private val list: KubernetesStateWatcher<KubernetesCustomResource>,
  entity: KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>
) : KubernetesResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>(entity) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModelInterface): List<ColumnDescriptor<KubernetesCustomResource, *>> {
    // The columns are fixed, and apiModel is not consulted.
    return listOf(addNameField(), addAgeField())
  }

  override fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean {
    // A definition kind is accepted without running the base check.
    return navigationData.kind == KubernetesEntity.CustomResourceDefinition.kind
           || super.isAccepted(navigationData)
  }

  companion object {
    fun create(
      apiModel: KubernetesApiModelInterface,
      definition: V1CustomResourceDefinition,
      scope: String? = null
    ): KubernetesCustomResourceMapper {
      val entity = KubernetesEntity.createCustomResource(definition, false)
      // A non-null scope gets a new flow watcher whose callback, if invoked, throws
      // IllegalStateException naming the scope. A null scope reuses the model's resource for the
      // entity.
      val watcher =
        if (scope != null) {
          KubernetesStateFlowWatcher(apiModel.project, entity, apiModel) {
            error("Scope '$scope' is not recognized")
          }
        }
        else {
          apiModel.getResource(entity)
        }
      // also runs the registration and still returns the mapper. Inside the lambda passed to
      // registerMapper, it is that lambda's own parameter, not the mapper.
      return KubernetesCustomResourceMapper(watcher, entity).also {
        registerMapper(entity) { it }
      }
    }
  }
}
