package com.intellij.kubernetes

import com.intellij.kubernetes.model.JsonSchemaManager
import com.intellij.kubernetes.model.KubernetesModel
import com.intellij.kubernetes.model.ModelData
import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.openapi.util.ModificationTracker
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument

/**
 * A [KubernetesModel] in use by a holder (see [KubernetesModelProvider.useModel]). The holder gives
 * it back by [release]; [invalidate] drops the model for all its users.
 */
interface KubernetesModelContext {
  val model: KubernetesModel

  /** The JSON schemas written for the resources of [model]. */
  val jsonSchemaManager: JsonSchemaManager

  fun isValid(): Boolean

  fun isOutdated(): Boolean

  fun markOutdated()

  fun clearOutdated()

  fun invalidate()

  fun release()

  /**
   * Stands in while the specs of the real model are being prepared: it is always valid, never
   * outdated, and its model knows no resource.
   */
  object Empty : KubernetesModelContext {
    override val model: KubernetesModel = EmptyKubernetesModel

    override val jsonSchemaManager = object : JsonSchemaManager {
      override fun getJsonSchemaFile(resourceId: ResourceIdentity) = null

      override fun ensureJsonSchemaExists() {}
    }

    override fun isValid() = true

    override fun isOutdated() = false

    override fun markOutdated() {}

    override fun clearOutdated() {}

    override fun invalidate() {}

    override fun release() {}
  }

  private object EmptyKubernetesModel : KubernetesModel {
    override val metaTypeProvider = YamlMetaTypeProvider({ null }, ModificationTracker.NEVER_CHANGED)

    override fun getRoot(document: YAMLDocument): Field? = null

    override fun findResourceModel(resourceId: ResourceIdentity): Field? = null

    override fun getResourceId(document: YAMLDocument): ResourceIdentity? = null

    override fun getKinds(apiVersion: String) = setOf<String>()

    override fun getMainKinds(apiVersion: String) = setOf<String>()

    override fun getDescription(type: YamlMetaType, field: Field?): String? = null

    override fun getMainApiResourceId(apiVersion: String?, kind: String?) = ResourceIdentity.UNDEFINED

    override val kustomizationResourceId = ResourceIdentity.UNDEFINED

    override val mainResourceIds = setOf<ResourceIdentity>()

    override val mainSpecInfo get() = ModelData.SpecInfo("Empty Kubernetes model", "0.0", null)

    override val mainApiVersions = setOf<String>()

    override val editableResources = setOf<ResourceIdentity>()

    override val nonEditableResources = setOf<ResourceIdentity>()

    override val editableFullApiVersions = setOf<String>()

    override val nonEditableFullApiVersions = setOf<String>()
  }
}
