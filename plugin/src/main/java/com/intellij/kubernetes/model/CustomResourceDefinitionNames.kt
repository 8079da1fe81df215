/*
 * Keeps only the kind from a custom resource definition's names section.
 */
package com.intellij.kubernetes.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
internal data class CustomResourceDefinitionNames(public var kind: String? = null)
