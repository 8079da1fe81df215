/*
 * Describes one entry of a custom resource definition's versions list: its name, storage and
 * served flags, and schema.
 */
package com.intellij.kubernetes.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Schema reuses the Validation type that CRDSpec holds for validation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class CustomResourceDefinitionVersion(public var name: String? = null,
                                                    public var storage: Boolean? = null,
                                                    public var served: Boolean? = null,
                                                    public var schema: Validation? = null)
