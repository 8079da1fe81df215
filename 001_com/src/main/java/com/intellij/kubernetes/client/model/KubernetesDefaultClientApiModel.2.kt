/*
 * Exposes the project's KubernetesDefaultClientApiModel service as a Project extension property.
 */
package com.intellij.kubernetes.client.model

import com.intellij.openapi.project.Project

val Project.kubernetesApiModel: KubernetesDefaultClientApiModel
  get() = getService(KubernetesDefaultClientApiModel::class.java, true)
