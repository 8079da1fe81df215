package com.intellij.kubernetes.view.ui.secret

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.layout.ValidationInfoBuilder
import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Path

// a DNS subdomain (RFC 1123): lower case alphanumerics, '-' and '.', starting and ending with an alphanumeric
private val DNS_SUBDOMAIN = Regex("[a-z0-9]([-a-z0-9]*[a-z0-9])?(\\.[a-z0-9]([-a-z0-9]*[a-z0-9])?)*")
private const val DNS_SUBDOMAIN_MAX_LENGTH = 253

// the name part of an annotation key: alphanumerics, '-', '_' and '.', starting and ending with an alphanumeric
private val ANNOTATION_NAME = Regex("[A-Za-z0-9]([-A-Za-z0-9_.]*[A-Za-z0-9])?")
private const val ANNOTATION_NAME_MAX_LENGTH = 63

fun ValidationInfoBuilder.validateValueNotBlank(value: String?, propertyKey: String): ValidationInfo? =
  if (value.isNullOrBlank()) error(KubernetesBundle.message(propertyKey)) else null

fun ValidationInfoBuilder.validateFileExists(path: String, propertyKey: String): ValidationInfo? {
  val exists = try {
    Files.isRegularFile(Path.of(path))
  }
  catch (e: InvalidPathException) {
    false
  }
  return if (exists) null else error(KubernetesBundle.message(propertyKey, path))
}

/**
 * A key may keep its [initialKey]; any other key must not be among [currentKeys].
 */
fun ValidationInfoBuilder.validateKeyIsUniqueAfterChange(initialKey: String, key: String, currentKeys: Set<String>, propertyKey: String): ValidationInfo? =
  if (key != initialKey && key in currentKeys) error(KubernetesBundle.message(propertyKey, key)) else null

/**
 * Secret names are DNS subdomains.
 */
fun ValidationInfoBuilder.validateDNSName(name: String): ValidationInfo? =
  if (name.length <= DNS_SUBDOMAIN_MAX_LENGTH && DNS_SUBDOMAIN.matches(name)) null
  else error(KubernetesBundle.message("KubernetesCreateNewSecretDialog.secret.name.dns.validation", name))

/**
 * An annotation key is a name, optionally after a DNS subdomain prefix and '/', e.g. "example.com/owner".
 */
fun validateAnnotationName(builder: ValidationInfoBuilder, key: String): ValidationInfo? {
  val prefix = key.substringBeforeLast('/', "")
  val name = key.substringAfterLast('/')
  val validPrefix = !key.contains('/') || (prefix.length <= DNS_SUBDOMAIN_MAX_LENGTH && DNS_SUBDOMAIN.matches(prefix))
  val validName = name.length <= ANNOTATION_NAME_MAX_LENGTH && ANNOTATION_NAME.matches(name)
  return if (validPrefix && validName) null
  else builder.error(KubernetesBundle.message("KubernetesCreateNewSecretDialog.annotation.name.validation", key))
}
