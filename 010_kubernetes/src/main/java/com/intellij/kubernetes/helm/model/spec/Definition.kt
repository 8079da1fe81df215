/*
 * Definition is one node of a Helm spec tree that Jackson reads from JSON. Each annotated field
 * binds to a JSON property of the same name. The definitions map holds child nodes keyed by name,
 * so one parsed root carries a whole spec file.
 */
package com.intellij.kubernetes.helm.model.spec

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Any property missing from the JSON keeps its default: an empty name, false flags, or null.
 */
data class Definition(@field:JsonProperty val name: String = "",
                      @field:JsonProperty val description: String? = null,
                      @field:JsonProperty val hiddenForTemplates: Boolean = false,
                      @field:JsonProperty val deprecated: Boolean = false,
                      @field:JsonProperty val required: Boolean = false,
                      @field:JsonProperty val overridable: Boolean = false,
                      @field:JsonProperty val anyNames: Boolean = false,
                      @field:JsonProperty val renameable: Boolean? = null,
                      @field:JsonProperty val isFunction: Boolean = false,
                      @field:JsonProperty val isSequence: Boolean = false,
                      @field:JsonProperty val valueContainer: String? = null,
                      @field:JsonProperty val referencedWithCapitalization: Boolean = false,
                      @field:JsonProperty val type: String? = null,
                      @field:JsonProperty val metatype: String? = null,
                      @field:JsonProperty val definitions: Map<String, Definition>? = null)
