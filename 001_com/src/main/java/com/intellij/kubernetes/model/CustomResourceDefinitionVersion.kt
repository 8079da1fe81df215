/*
 * Holds one version entry of a custom resource definition; Jackson skips unknown JSON properties
 * and leaves absent ones null.
 */
package com.intellij.kubernetes.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class CustomResourceDefinitionVersion(var name: String? = null,
                                           var storage: Boolean? = null,
                                           var served: Boolean? = null)
