package com.intellij.kubernetes.model

import com.intellij.kubernetes.api.KubernetesEntity
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1ConfigMap
import io.kubernetes.client.openapi.models.V1Secret
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * The data of a map resource kind, both in the project's files and in a cluster.
 */
interface JointMapResourceDataAdapter<T : KubernetesObject> : InSourcesMapResourceDataAdapter {
  val entity: KubernetesEntity<T, *>

  /**
   * The keys of both data sections of [resource] read from a cluster.
   */
  fun getKeys(resource: T): Set<String>

  /**
   * The entries of both data sections of a map object in the project's files.
   */
  fun findDataKeyValues(mapObject: YAMLMapping): Collection<YAMLKeyValue> =
    findMappingKeyValues(mapObject, stringDataKey) + findMappingKeyValues(mapObject, binaryOrEncodedDataKey)
}

object ConfigMapDataAdapter : JointMapResourceDataAdapter<V1ConfigMap> {
  override val resourceKind = "ConfigMap"
  override val stringDataKey = "data"
  override val binaryOrEncodedDataKey = "binaryData"
  override val entity = KubernetesEntity.ConfigMap

  override fun getKeys(resource: V1ConfigMap): Set<String> =
    resource.data.orEmpty().keys + resource.binaryData.orEmpty().keys
}

object SecretDataAdapter : JointMapResourceDataAdapter<V1Secret> {
  override val resourceKind = "Secret"
  override val stringDataKey = "stringData"
  override val binaryOrEncodedDataKey = "data"
  override val entity = KubernetesEntity.Secrets

  override fun getKeys(resource: V1Secret): Set<String> =
    resource.stringData.orEmpty().keys + resource.data.orEmpty().keys
}
