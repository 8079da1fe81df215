/*
 * Declares the lookup surface of a Kubernetes schema model. It maps YAML documents to a root field
 * and a resource identity, finds resource models, and lists kinds per API version. It also fetches
 * type and field descriptions, and exposes resource ids and API versions grouped as main, editable
 * and non-editable.
 */
package com.intellij.kubernetes.model

import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument

interface KubernetesModel {
  val metaTypeProvider: YamlMetaTypeProvider

  fun getRoot(document: YAMLDocument): Field?

  fun findResourceModel(resourceId: ResourceIdentity): Field?

  fun getResourceId(document: YAMLDocument): ResourceIdentity?

  fun getKinds(apiVersion: String): Set<String>

  fun getMainKinds(apiVersion: String): Set<String>

  fun getDescription(type: YamlMetaType, field: Field?): String?

  fun getMainApiResourceId(apiVersion: String?, kind: String?): ResourceIdentity

  val kustomizationResourceId: ResourceIdentity

  val mainResourceIds: Set<ResourceIdentity>

  val mainSpecInfo: ModelData.SpecInfo

  val mainApiVersions: Set<String>

  val editableResources: Set<ResourceIdentity>

  val nonEditableResources: Set<ResourceIdentity>

  val editableFullApiVersions: Set<String>

  val nonEditableFullApiVersions: Set<String>
}
