/*
 * Groups six cluster-configuration resource kinds under one virtual node named configuration in
 * the Kubernetes services view. The base class receives the name, API model and parent scope,
 * while this class supplies a fixed label and icon and a lazily built list of child contributors.
 */
package com.intellij.kubernetes.view

import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.util.Disposer
import com.intellij.util.concurrency.SynchronizedClearableLazy
import kotlinx.coroutines.CoroutineScope

@Suppress("unused", "UnstableApiUsage")
internal class KubernetesConfigurationServiceViewContributor(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope
) : KubernetesVirtualNodeServiceViewContributor(
  name = "configuration",
  apiModel = apiModel,
  parentCoroutineScope = parentCoroutineScope) {

  /**
   * Label text is localized through the bundle and paired with the configuration icon; the other
   * two arguments are null.
   */
  override val presentation = PresentationData(
    KubernetesBundle.message("KubernetesConfigurationServiceViewContributor.descriptorName"),
    null,
    KubernetesIcons.Configuration,
    null)

  /**
   * Child contributors are created on first access, share this contributor's coroutine scope, and
   * are registered as disposable children, so disposing this disposes them.
   */
  override val services =
    SynchronizedClearableLazy {
      // The lazy value builds the list under a lock, so concurrent first reads create one set of
      // children; after a clear, the next read builds and registers a fresh set.
      listOf(
        KubernetesNamespacesServiceViewContributor(apiModel, coroutineScope),
        KubernetesNodesServiceViewContributor(apiModel, coroutineScope),
        KubernetesClusterRolesServiceViewContributor(apiModel, coroutineScope),
        KubernetesRolesServiceViewContributor(apiModel, coroutineScope),
        KubernetesConfigMapsServiceViewContributor(apiModel, coroutineScope),
        KubernetesSecretsServiceViewContributor(apiModel, coroutineScope)
      ).onEach { Disposer.register(this, it) }
    }
}
