/*
 * Holds one spec location; equality compares `pathOrUrl` as a data class.
 */
package com.intellij.kubernetes.config

data class SpecSource(var pathOrUrl: String? = null)
