package com.intellij.kubernetes

import com.intellij.openapi.vfs.VirtualFile

/**
 * Whether the file's extension is `yaml` or `yml`.
 */
fun VirtualFile.hasYamlExtension(): Boolean = extension.let { it == "yaml" || it == "yml" }
