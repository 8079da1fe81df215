/*
 * Top-level custom resource definition document as Jackson reads it, keeping only apiVersion,
 * kind, metadata and spec.
 */
package com.intellij.kubernetes.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Unknown keys are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class CRDResource(public var apiVersion: String? = null,
                                public var kind: String? = null,
                                public var metadata: ObjectMeta? = null,
                                public var spec: CRDSpec? = null)
