/*
 * Defers parsing and validating one kubeconfig file until the function is invoked.
 */
package com.intellij.kubernetes.api

import com.intellij.openapi.vfs.VirtualFile

internal class KubeConfigCheck(private val file: VirtualFile) : () -> ContextsConfiguration {
  override fun invoke(): ContextsConfiguration = parseAndValidateKubeConfiguration(file)
}
