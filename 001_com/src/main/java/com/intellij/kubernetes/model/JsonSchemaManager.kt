/*
 * Declares a private schema version constant visible only within this file.
 */
package com.intellij.kubernetes.model

private const val SCHEMA_VERSION = 10
