package com.intellij.kubernetes.view.mappers

/**
 * The entries of a map as "key=value" lines, for a multiline table cell.
 */
fun Map<String, String>.getIterable(): Iterable<String> = map { "${it.key}=${it.value}" }
