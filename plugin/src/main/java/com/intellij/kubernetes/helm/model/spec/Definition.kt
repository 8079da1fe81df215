/*
 * Holds one node of a spec tree that Jackson deserializes, where definitions maps child names to
 * nested Definition nodes. Every property has a default, so any field may be missing from the
 * input.
 */
package com.intellij.kubernetes.helm.model.spec

import com.fasterxml.jackson.annotation.JsonProperty

data class Definition(
        @JsonProperty
        val name: String = "",
        @JsonProperty
        val description: String? = null,
        @JsonProperty
        val hiddenForTemplates: Boolean = false,
        @JsonProperty
        val deprecated: Boolean = false,
        @JsonProperty
        val required: Boolean = false,
        @JsonProperty
        val overridable: Boolean = false,
        @JsonProperty
        val anyNames: Boolean = false,
        @JsonProperty
        val renameable: Boolean? = null,
        @JsonProperty
        val isFunction: Boolean = false,
        @JsonProperty
        val isSequence: Boolean = false,
        @JsonProperty
        val valueContainer: String? = null,
        @JsonProperty
        val referencedWithCapitalization: Boolean = false,
        @JsonProperty
        val type: String? = null,
        @JsonProperty
        val metatype: String? = null,
        @JsonProperty
        val definitions: Map<String, Definition>? = null)
