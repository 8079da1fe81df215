/*
 * Writes a Secret manifest as YAML text into an Appendable, indenting two spaces per level. The
 * header writes apiVersion, then metadata with the name, an optional namespace and annotations,
 * then kind and an optional type. The data section base64-encodes each entry, using either the
 * string's bytes or a file's whole content. Blank keys, names and values, and empty byte arrays,
 * are reported through LOG.assertTrue.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.view.ui.secret.FileSecretEntry
import com.intellij.kubernetes.view.ui.secret.KeyValueEntry
import com.intellij.kubernetes.view.ui.secret.SecretEntry
import com.intellij.openapi.diagnostic.logger
import java.nio.file.Files
import java.util.Base64

private val LOG = logger<KubernetesCreateNewSecretAction>()

internal fun appendSecretHeader(
	appendable: Appendable,
	name: String,
	namespace: String?,
	type: String?,
	annotations: List<SecretEntry>
) {
	LOG.assertTrue(name.isNotBlank())

	appendable
		.append("apiVersion: v1").append('\n')
		.append("metadata:").append('\n')
	appendable
		.append("  name: ")
		.append('\"'.toString() + name + '\"').append('\n')
	if (!namespace.isNullOrBlank()) {
		appendable
			.append("  namespace: ")
			.append(namespace).append('\n')
	}
	// Written before kind so the annotations stay nested inside metadata.
	appendAnnotations(appendable, annotations)
	appendable
		.append("kind: Secret").append('\n')
	if (!type.isNullOrBlank()) {
		appendable
			.append("type: ")
			.append(type).append('\n')
	}
}

private fun appendAnnotations(appendable: Appendable, annotations: List<SecretEntry>) {
	// An empty list writes no annotations key at all.
	if (annotations.isEmpty()) { return }
	appendable.append("  annotations:").append('\n')
	annotations.forEach {
		// Indent level 2 puts each key at four spaces, for example "    app: web".
		appendKey(appendable, it.key, 2)
		when (it) {
			is KeyValueEntry -> appendValue(appendable, it.value)
			is FileSecretEntry -> LOG.error("File secret entry in annotation section: ${it.key}")
		}
	}
}

internal fun appendNonEncodedData(appendable: Appendable, nonEncodedData: List<SecretEntry>) {
	if (nonEncodedData.isEmpty()) {
		return
	}
	appendable.append("data:").append('\n')
	nonEncodedData.forEach {
		appendKey(appendable, it.key)
		when (it) {
			is KeyValueEntry -> {
				// Kotlin's toByteArray encodes as UTF-8, so the value "abc" is written as "YWJj".
				val bytes = it.value.toByteArray()
				encodeAndAppendValue(appendable, bytes)
			}
			is FileSecretEntry -> {
				// Reads the whole file into memory, and an I/O failure propagates to the caller.
				val bytes = Files.readAllBytes(it.path)
				encodeAndAppendValue(appendable, bytes)
			}
		}
	}
}

private fun appendKey(appendable: Appendable, key: String, tabulationCount: Int = 1) {
	LOG.assertTrue(key.isNotBlank())
	// tabulationCount counts two-space units, so the default of 1 gives two spaces under data.
	repeat(tabulationCount) { appendable.append("  ") }
	appendable.append(key)
}

private fun encodeAndAppendValue(appendable: Appendable, value: ByteArray) {
	LOG.assertTrue(value.isNotEmpty())
	appendable.append(": ")
	val base64Data = Base64.getEncoder().encodeToString(value)
	appendable.append(base64Data).append('\n')
}

private fun appendValue(appendable: Appendable, value: String) {
	LOG.assertTrue(value.isNotBlank())
	appendable.append(": ")
	appendable.append(value).append('\n')
}
