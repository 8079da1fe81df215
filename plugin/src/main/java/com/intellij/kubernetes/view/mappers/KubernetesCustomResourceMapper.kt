/*
 * Builds a table mapper for the objects of one custom resource definition, with only name and age
 * columns. create derives the entity kind from the definition and chooses the resource list. A
 * null scope takes the model's list for that kind. Any other scope builds a StateFlowValue around
 * a block that throws IllegalStateException naming the scope. create then registers the mapper for
 * that kind and returns it. isAccepted also takes navigation data whose kind is the definition
 * kind, in addition to what the base class accepts.
 */
package com.intellij.kubernetes.view.mappers

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.api.crd.KubernetesCustomResourceList
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.util.StateFlowValue
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

class KubernetesCustomResourceMapper private constructor(
  private val list: StateFlowValue<KubernetesCustomResource, KubernetesCustomResourceList>,
  entity: KubernetesEntity<KubernetesCustomResource, KubernetesCustomResourceList>
) : KubernetesResourceMapper<KubernetesCustomResource, KubernetesCustomResourceList>(entity) {

  override fun getColumnDescriptors(apiModel: KubernetesApiModel): List<ColumnDescriptor<KubernetesCustomResource, *>> {
    return listOf(
      addNameField(),
      addAgeField()
    )
  }

  override fun isAccepted(navigationData: KubernetesResourceNavigationData): Boolean {
    // Any custom resource mapper accepts navigation aimed at a definition. All other kinds fall
    // through to the base class rule.
    return navigationData.kind == KubernetesEntity.CustomResourceDefinition.kind || super.isAccepted(navigationData)
  }

  companion object {
    /**
     * [scope] can be null; then the model's resource list is used and no [IllegalStateException] is thrown.
     */
    fun create(
      apiModel: KubernetesApiModel,
      definition: V1CustomResourceDefinition,
      scope: String? = null,
    ): KubernetesCustomResourceMapper {

      val kind = KubernetesEntity.createCustomResource(definition, false)
      // For example, scope "foo" gives a value whose block throws "Scope 'foo' is not recognized".
      val list = if (scope == null)
        apiModel.getResource(kind)
      else
        StateFlowValue(apiModel.project, kind, apiModel) {
          throw IllegalStateException("Scope '$scope' is not recognized")
        }
      val mapper = KubernetesCustomResourceMapper(list, kind)
      // Each call re-registers the kind. The registered factory always returns this same instance.
      KubernetesResourceMapper.registerMapper(kind) { mapper }
      return mapper
    }
  }
}
