/*
 * Reads the kind name declared in a custom resource definition's spec.
 */
package com.intellij.kubernetes.api.crd

import io.kubernetes.client.openapi.models.V1CustomResourceDefinition

internal val V1CustomResourceDefinition.kindName: String
  get() = spec.names.kind
