package com.intellij.kubernetes.api

/**
 * Ready means valid and not busy.
 */
val KubernetesApiModel.ready get() = isValid() && !busy
