package com.intellij.kubernetes.api

/**
 * A kubectl command or a request to the cluster failed. An I/O failure, so that a watch hands it on to its reader as it
 * does other I/O failures.
 */
open class KubectlException(message: String?, cause: Throwable?) : java.io.IOException(message, cause)

/**
 * A kubectl command ended with a non-zero exit code; the message is its error output.
 */
class RequestFailedException(message: String) : KubectlException(message, null)

/**
 * The proxy or the cluster could not be reached.
 */
class FailedToConnectException(cause: Throwable) : KubectlException(cause.message, cause)

/**
 * The cluster refused a request that it would answer through `kubectl proxy`.
 */
class ProxyRequiredException(message: String) : KubectlException(message, null)

/**
 * A kubectl request did not finish in time; the message is the error output gathered until then.
 */
class KubernetesConnectionTimeOutException(errorOutput: String, cause: Throwable)
  : KubectlException(errorOutput.ifBlank { cause.message }, cause)

/**
 * A context of the same name is defined in two kubeconfig files.
 */
class KubernetesConflictingContextsFoundException(val contextName: String, val kubeConfigUrl: String, val otherKubeConfigUrl: String)
  : IllegalArgumentException("Context '$contextName' of $otherKubeConfigUrl is already defined in $kubeConfigUrl")
