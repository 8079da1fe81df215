package com.intellij.kubernetes.telepresence

import com.intellij.openapi.util.Key

/**
 * Shared key that ties this task to its provider.
 */
val SETUP_TELEPRESENCE_INTERCEPTION_PROVIDER_ID: Key<SetupTelepresenceInterceptionTask> = Key.create("SetupTelepresenceInterception")
