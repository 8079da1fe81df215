/*
 * Holds the spec section of a custom resource definition as Jackson reads it, with names, group,
 * single and listed versions, and validation.
 */
package com.intellij.kubernetes.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Absent fields stay null, except versions, which defaults to an empty mutable list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class CRDSpec(public var names: CustomResourceDefinitionNames? = null,
                            public var version: String? = null,
                            public var versions: MutableList<CustomResourceDefinitionVersion> = mutableListOf(),
                            public var group: String? = null,
                            public var preserveUnknownFields: Boolean? = null,
                            public var validation: Validation? = null)
