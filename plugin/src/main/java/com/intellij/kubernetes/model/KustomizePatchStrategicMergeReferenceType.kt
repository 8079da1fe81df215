package com.intellij.kubernetes.model

/**
 * Mark a YAML field as a reference to a Strategic Merge patch, used in kustomization.yaml files
 */
open class KustomizePatchStrategicMergeReferenceType(typeName: String, specInfo: ModelData.SpecInfo?)
  : KustomizeK8sResourceReferenceType(typeName, specInfo), KustomizePatchStrategicMergeReferenceMarker
