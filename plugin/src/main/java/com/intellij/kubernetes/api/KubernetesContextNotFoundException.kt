/*
 * Exception naming a missing current context, the known context names in brackets, and the
 * kubeconfig location, which may print as null.
 */
package com.intellij.kubernetes.api

class KubernetesContextNotFoundException(
  currentContextName: String,
  contextNames: Set<String>,
  kubeConfigUrl: String?
) : IllegalArgumentException(
  "Context '$currentContextName' not found in contexts list ${contextNames.joinToString(prefix = "[", postfix = "]")}, kubeconfig file: $kubeConfigUrl"
)
