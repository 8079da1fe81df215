/*
 * Holds either a value or a TelepresenceProblem; success means no problem is present, and reading
 * reason on success or value on failure throws.
 */
package com.intellij.kubernetes.telepresence

class TelepresenceResult<T> private constructor(private val _value: T?, private val _reason: TelepresenceProblem?) {
    val isSuccess: Boolean
        get() = _reason == null

    val isFailure: Boolean
        get() = _reason != null

    val value: T
        get() = _value!!

    val reason: TelepresenceProblem
        get() = _reason!!

    companion object {
        fun <T> success(value: T) = TelepresenceResult(value, null)
        
        fun <T> failure(reason: TelepresenceProblem): TelepresenceResult<T> = TelepresenceResult(null, reason)
    }
}
