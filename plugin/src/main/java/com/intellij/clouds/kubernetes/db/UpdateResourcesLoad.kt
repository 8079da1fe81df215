/*
 * Suspending wrapper that hands the selected filters to the panel's resource loader.
 */
package com.intellij.clouds.kubernetes.db

internal suspend fun KubernetesPortForwardingPanel.loadResourcesFor(context: String?, namespace: String?, resourceType: String?) {
  loadResources(context, namespace, resourceType)
}
