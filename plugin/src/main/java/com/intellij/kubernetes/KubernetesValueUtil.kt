package com.intellij.kubernetes

import org.jetbrains.yaml.psi.YAMLBlockScalar
import org.jetbrains.yaml.psi.YAMLQuotedText
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Plain scalars that YAML (1.1, as Kubernetes reads it) takes for null, a boolean or a number
 * rather than for a string.
 */
private val NON_STRING_PLAIN_SCALAR = Regex(
  "~|null|Null|NULL" +
  "|y|Y|yes|Yes|YES|n|N|no|No|NO|true|True|TRUE|false|False|FALSE|on|On|ON|off|Off|OFF" +
  "|[-+]?(0|[1-9][0-9_]*)|0o?[0-7_]+|0x[0-9a-fA-F_]+|0b[01_]+" +
  "|[-+]?(\\.[0-9]+|[0-9][0-9_]*(\\.[0-9_]*)?)([eE][-+]?[0-9]+)?" +
  "|[-+]?\\.(inf|Inf|INF)|\\.(nan|NaN|NAN)")

/**
 * The value of a scalar that YAML reads as a string: quoted and block scalars always, plain ones
 * unless they read as null, a boolean or a number; null otherwise.
 */
val YAMLScalar.asStrictString: String?
  get() = textValue.takeIf { this is YAMLQuotedText || this is YAMLBlockScalar || !NON_STRING_PLAIN_SCALAR.matches(it.trim()) }

/**
 * The number a plain scalar holds; null for quoted and block scalars and for text that is no number.
 */
val YAMLScalar.asFloat: Float?
  get() = if (this is YAMLQuotedText || this is YAMLBlockScalar) null else textValue.trim().replace("_", "").toFloatOrNull()

private const val LABEL_NAME_MAX_LENGTH = 63
private const val LABEL_PREFIX_MAX_LENGTH = 253
private val LABEL_NAME = Regex("([A-Za-z0-9][-A-Za-z0-9_.]*)?[A-Za-z0-9]")
private val LABEL_PREFIX = Regex("[a-z0-9]([-a-z0-9]*[a-z0-9])?(\\.[a-z0-9]([-a-z0-9]*[a-z0-9])?)*")

/**
 * Kubernetes label syntax. A value is empty or a name of at most 63 characters (alphanumerics with
 * '-', '_' and '.' inside). A key is such a name, not empty, optionally after a DNS subdomain prefix
 * of at most 253 characters and a '/'.
 */
fun isLabelTextValid(text: String, isKey: Boolean): Boolean {
  if (!isKey) return text.isEmpty() || isLabelName(text)
  val slash = text.indexOf('/')
  if (slash < 0) return isLabelName(text)
  val prefix = text.substring(0, slash)
  return prefix.length <= LABEL_PREFIX_MAX_LENGTH && LABEL_PREFIX.matches(prefix) && isLabelName(text.substring(slash + 1))
}

private fun isLabelName(text: String): Boolean = text.length <= LABEL_NAME_MAX_LENGTH && LABEL_NAME.matches(text)
