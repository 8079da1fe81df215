/*
 * Holds the main API version and external specs that together select a shared model.
 */
package com.intellij.kubernetes

class KubernetesModelSettings(val mainApiVersion: String, val externalSpecs: List<ExternalSpecInfo>)
