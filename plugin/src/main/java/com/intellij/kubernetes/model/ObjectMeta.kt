/*
 * Jackson-bound resource name and namespace; any other properties are ignored.
 */
package com.intellij.kubernetes.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class ObjectMeta(var name: String? = null, var namespace: String? = null)
