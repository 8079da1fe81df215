package com.intellij.kubernetes.telepresence

/**
 * Options of `telepresence intercept`: each of [ports] becomes a `--port=` parameter, [options] are
 * passed on as they are, after the ports.
 */
data class TelepresenceInterceptOptions(val ports: List<String>, val options: List<String>) {
  fun isEmpty(): Boolean = ports.isEmpty() && options.isEmpty()
}
