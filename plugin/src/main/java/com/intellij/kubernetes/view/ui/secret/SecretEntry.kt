package com.intellij.kubernetes.view.ui.secret

import java.nio.file.Path

/**
 * One entry of a secret being created: a data entry or an annotation, shown as [key] and
 * [presentationValue] in the tables of the create secret dialog.
 */
sealed class SecretEntry(val key: String) {
  abstract val presentationValue: String
}

/**
 * An entry whose value is typed in.
 */
class KeyValueEntry(key: String, val value: String) : SecretEntry(key) {
  override val presentationValue: String get() = value
}

/**
 * A data entry whose value is the content of the file at [file]; the table shows the path.
 */
class FileSecretEntry(key: String, val file: String) : SecretEntry(key) {
  val path: Path get() = Path.of(file)

  override val presentationValue: String get() = file
}

/**
 * A secret type with the data keys and annotations that a secret of this type must have.
 */
class SecretType(
  val requiredDataKeys: List<SecretEntry> = emptyList(),
  val requiredAnnotations: List<SecretEntry> = emptyList()
)

private fun emptyEntries(vararg keys: String): List<SecretEntry> = keys.map { KeyValueEntry(it, "") }

/**
 * The built-in secret types by name, "Opaque" first.
 */
val SECRET_MAP: Map<String, SecretType> = linkedMapOf(
  "Opaque" to SecretType(),
  "kubernetes.io/service-account-token" to SecretType(requiredAnnotations = emptyEntries("kubernetes.io/service-account.name")),
  "kubernetes.io/dockercfg" to SecretType(requiredDataKeys = emptyEntries(".dockercfg")),
  "kubernetes.io/dockerconfigjson" to SecretType(requiredDataKeys = emptyEntries(".dockerconfigjson")),
  "kubernetes.io/basic-auth" to SecretType(requiredDataKeys = emptyEntries("username", "password")),
  "kubernetes.io/ssh-auth" to SecretType(requiredDataKeys = emptyEntries("ssh-privatekey")),
  "kubernetes.io/tls" to SecretType(requiredDataKeys = emptyEntries("tls.crt", "tls.key")),
  "bootstrap.kubernetes.io/token" to SecretType(requiredDataKeys = emptyEntries("token-id", "token-secret")),
)
