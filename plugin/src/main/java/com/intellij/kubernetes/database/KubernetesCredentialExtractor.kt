package com.intellij.kubernetes.database

import com.intellij.kubernetes.api.KubernetesApiModel
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1PodSpec
import io.kubernetes.client.openapi.models.V1PodTemplateSpec

/** Reads a database's user, password and database name from the env values the manifest gives its database container. */
object KubernetesCredentialExtractor {
  @Suppress("UNUSED_PARAMETER")
  fun extractCredentials(kubernetesObject: KubernetesObject, apiModel: KubernetesApiModel, databaseType: KubernetesPortForwardingDatabaseType): KubernetesDatabaseCredentials? {
    val container = containers(kubernetesObject).firstOrNull { KubernetesDatabaseTypes.getDatabaseType(it.image) == databaseType } ?: return null
    val env = container.env.orEmpty().filter { it.value != null }.associate { it.name to it.value }
    fun first(names: List<String>) = names.firstNotNullOfOrNull { env[it] }
    return KubernetesDatabaseCredentials(first(databaseType.userEnv), first(databaseType.passwordEnv), first(databaseType.databaseEnv))
  }

  /** The containers of a pod, or of the pod template of a workload (its `spec.template`). */
  private fun containers(kubernetesObject: KubernetesObject): List<V1Container> {
    fun Any.read(getter: String) = javaClass.methods.firstOrNull { it.name == getter && it.parameterCount == 0 }?.invoke(this)
    val spec = kubernetesObject.read("getSpec")
    val podSpec = spec as? V1PodSpec ?: (spec?.read("getTemplate") as? V1PodTemplateSpec)?.spec
    return podSpec?.containers.orEmpty()
  }
}
