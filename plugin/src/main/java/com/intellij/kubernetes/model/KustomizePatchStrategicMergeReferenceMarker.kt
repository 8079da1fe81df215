package com.intellij.kubernetes.model

/**
 * Marks the meta types of kustomization values that refer to a strategic-merge patch file, so a
 * file referred to through such a value is known to be a patch.
 */
interface KustomizePatchStrategicMergeReferenceMarker
