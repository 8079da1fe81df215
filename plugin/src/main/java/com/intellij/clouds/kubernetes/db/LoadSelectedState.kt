/*
 * Loads the panel's contexts, then namespaces for the selected context, then its resources,
 * stopping once a selection is blank.
 */
package com.intellij.clouds.kubernetes.db

internal suspend fun loadSelectedState(
  panel: KubernetesPortForwardingPanel,
  selectedContext: String?,
  selectedNamespace: String?,
  resourceType: String?,
) {
  panel.loadContexts()
  if (selectedContext.isNullOrBlank()) return
  panel.loadNamespaces(selectedContext)
  if (selectedNamespace.isNullOrBlank()) return
  panel.loadResources(selectedContext, selectedNamespace, resourceType!!)
}
