/*
 * Wraps a failure, taking the cause's message or, lacking one, its class name.
 */
package com.intellij.kubernetes.util

class FailedException(cause: Throwable) : Exception(cause.messageOrClass, cause)
