/*
 * Pairs a spec source with the settings scope that stores it.
 */
package com.intellij.kubernetes.config

data class SpecSourceItem(val specSource: SpecSource, var scope: ConfigScope)
