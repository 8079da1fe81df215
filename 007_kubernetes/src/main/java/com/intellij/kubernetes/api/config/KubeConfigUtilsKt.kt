/*
 * Converts untyped YAML nodes from a parsed kubeconfig into expected types without throwing: a
 * null node yields null or a default, and a type mismatch logs a warning and falls back the same
 * way.
 */
package com.intellij.kubernetes.api.config

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

private val LOG: KLogger = KLoggers.logger(ContextsConfiguration::class)

fun Map<*, *>.getAsNonBlankStringSafely(key: String): String? = asNonBlankStringSafely(this[key])

fun asNonBlankStringSafely(yamlNode: Any?): String? = asStringSafely(yamlNode).takeIf { !it.isNullOrBlank() }

fun asStringSafely(yamlNode: Any?): String? = when (yamlNode) {
    null -> null
    is String -> yamlNode
    else -> {
        LOG.warn("Unable to parse kubeconfig node. Expected: ${String::class.java}, Actual: ${yamlNode::class.java} \n\t$yamlNode")
        null
    }
}

/**
 * Reified T lets the is-check test the real runtime type; callers supply the default used for both
 * null and a mismatch.
 */
internal inline fun <reified T> asTypeSafely(yamlNode: Any?, typeConstructor: () -> T): T = when (yamlNode) {
    null -> typeConstructor()
    is T -> yamlNode
    else -> {
        LOG.warn("Unable to parse kubeconfig node. Expected: ${T::class.java}, Actual: ${yamlNode::class.java} \n\t$yamlNode")
        typeConstructor()
    }
}
