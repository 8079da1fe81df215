/*
 * Feeds the secrets list into the services view through the cached-value base contributor, with a
 * localized name and refresh text but no icons.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesSecretsPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import io.kubernetes.client.models.V1Secret
import io.kubernetes.client.models.V1SecretList

class KubernetesSecretsServiceViewContributor(parentDisposable: Disposable, project: Project, isAllNamespaces: Boolean)
    : KubernetesCachedValueBasedServiceViewContributor<V1Secret, V1SecretList>(
        KubernetesBundle.getText("KubernetesSecretsServiceViewContributor.descriptorName"),
        null,
        null,
        KubernetesBundle.getText("KubernetesSecretsServiceViewContributor.RefreshAction.description"),
        parentDisposable,
        project,
        { secrets },
        { items },
        { secret, disposable -> KubernetesSecretServiceViewDescriptor(secret, disposable, project, isAllNamespaces) },
        { KubernetesSecretsPanel(it, project, isAllNamespaces) })
