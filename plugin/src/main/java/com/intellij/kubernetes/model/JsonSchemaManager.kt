/*
 * Declares how to find a resource's JSON schema file path and how to ensure schemas exist.
 */
package com.intellij.kubernetes.model

import java.nio.file.Path

private const val SCHEMA_VERSION = 11

interface JsonSchemaManager {
  fun getJsonSchemaFile(resourceId: ResourceIdentity): Path?

  fun ensureJsonSchemaExists()
}
