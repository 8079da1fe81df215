/*
 * Abstract base that holds an API model and one Kubernetes resource for subclasses implementing
 * ServiceObjectContainersLoader.
 */
package com.intellij.kubernetes.logs.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import io.kubernetes.client.common.KubernetesObject

internal abstract class CachedValueServiceObjectContainersLoader<Resource : KubernetesObject>(
  val apiModel: KubernetesApiModel,
  val resource: Resource
) : ServiceObjectContainersLoader
