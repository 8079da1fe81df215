/*
 * Opens the Cluster settings page through KubernetesShowSettingsAction.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.settings.KubernetesSettingsConfigurableId

class KubernetesShowAdditionalNamespacesSettingsAction: KubernetesShowSettingsAction(KubernetesSettingsConfigurableId.Cluster)
