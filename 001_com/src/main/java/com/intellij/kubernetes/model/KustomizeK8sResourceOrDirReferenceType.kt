/*
 * A Kubernetes resource reference that also accepts a directory as target.
 */
package com.intellij.kubernetes.model

internal class KustomizeK8sResourceOrDirReferenceType(typeName: String, specInfo: ModelData.SpecInfo?)
  : KustomizeK8sResourceReferenceType(typeName, specInfo, acceptDirectories = true)
