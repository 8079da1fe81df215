/*
 * Holds a file-private logger named after the PersistentState class.
 */
package com.intellij.kubernetes.api

import com.intellij.openapi.diagnostic.logger

private val LOG = logger<PersistentState>()
