/*
 * Produces a State by resolving a cluster configuration. It tries the environment first, and uses
 * the home directory only when the first getCluster call falls through to its trailing fallback
 * lambda.
 */
package com.intellij.kubernetes.client.api

private class StateSupplier(val provider: KubernetesDefaultClientApiProvider) : () -> KubernetesDefaultClientApiProvider.State {

  override fun invoke(): KubernetesDefaultClientApiProvider.State {
    return try {
      val cluster =
          provider.getCluster({ KubernetesDefaultClientApiProvider.findConfigFromEnv() }) {
            provider.getCluster({ KubernetesDefaultClientApiProvider.findConfigInHomeDir() }) {
              // neither the environment nor the home directory provides a configuration
              throw KubernetesDefaultClientApiProvider.NotConfiguredException()
            }
          }
      KubernetesDefaultClientApiProvider.State(cluster, null, true)
    } catch (t: Throwable) {
      KubernetesDefaultClientApiProvider.LOG.debug(t)
      // Any throwable yields a State without a cluster instead of propagating. The third flag is
      // false only when no configuration was found at all.
      KubernetesDefaultClientApiProvider.State(null, t, t !is KubernetesDefaultClientApiProvider.NotConfiguredException)
    }
  }
}
