/*
 * Lists the embedded Kubernetes spec versions and takes each default from the last entry: "1.28"
 * and STANDALONE, so appending entries changes the defaults.
 */
@file:JvmName("ConstantsKt")

package com.intellij.kubernetes.model

val EMBEDDED_SPEC_VERSIONS = arrayOf("1.6", "1.7", "1.8", "1.9", "1.10", "1.11", "1.12", "1.13", "1.14", "1.15", "1.16",
                                     "1.17", "1.18", "1.19", "1.20", "1.21", "1.22", "1.23", "1.24", "1.25", "1.26", "1.27", "1.28")

val DEFAULT_K8S_VERSION = EMBEDDED_SPEC_VERSIONS.last()

val DEFAULT_KUSTOMIZE_VERSION = EmbeddedKustomizeVersion.entries.last()
