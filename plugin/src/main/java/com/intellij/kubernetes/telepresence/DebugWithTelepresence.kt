/*
 * Shared identifiers that pair the Telepresence executor with its runner.
 */
package com.intellij.kubernetes.telepresence

internal const val CONFIGURE_TELEPRESENCE_EXECUTOR_ID = "CONFIGURE_TELEPRESENCE_EXECUTOR_ID"

internal const val CONFIGURE_TELEPRESENCE_RUNNER_ID = "CONFIGURE_TELEPRESENCE_RUNNER_ID"
