/*
 * Base error for an invalid kubeconfig; it carries the file URL and is an
 * IllegalArgumentException.
 */
package com.intellij.kubernetes.api.config

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
open class KubernetesInvalidKubeConfigException(override val message: String, val fileUrl: String, cause: Throwable? = null) :
  IllegalArgumentException(message, cause)
