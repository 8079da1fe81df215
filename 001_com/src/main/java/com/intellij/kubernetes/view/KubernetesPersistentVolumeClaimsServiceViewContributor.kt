/*
 * Lists persistent volume claims in the service view. It builds one claim descriptor per item plus
 * a claims panel, and all of them get the isAllNamespaces flag given to this contributor.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesPersistentVolumeClaimsPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon

import io.kubernetes.client.models.V1PersistentVolumeClaim
import io.kubernetes.client.models.V1PersistentVolumeClaimList

import javax.swing.Icon

/**
 * Arguments follow the same order as in the nodes contributor: display name, icon, error-marked
 * icon, refresh description, disposable, project, source selector, item extractor, descriptor
 * factory and panel factory.
 */
class KubernetesPersistentVolumeClaimsServiceViewContributor(parentDisposable: Disposable,
                                                             project: Project,
                                                             isAllNamespaces: Boolean)
    : KubernetesCachedValueBasedServiceViewContributor<V1PersistentVolumeClaim, V1PersistentVolumeClaimList>(
    KubernetesBundle.getText("KubernetesPersistentVolumeClaimsServiceViewContributor.descriptorName"),
    AllIcons.Javaee.PersistenceEntity,
    PersistentVolumeClaimsFailed,
    KubernetesBundle.getText("KubernetesPersistentVolumeClaimsServiceViewContributor.RefreshAction.description"),
    parentDisposable,
    project,
    { it.persistentVolumeClaims },
    { it.items },
    { persistentVolumeClaim, disposable ->
        KubernetesPersistentVolumeClaimServiceViewDescriptor(persistentVolumeClaim, disposable, project, isAllNamespaces)
    },
    { KubernetesPersistentVolumeClaimsPanel(it, project, isAllNamespaces) }) {

    private companion object {

        /**
         * Overlays the error mark on the persistence entity icon. Because it lives in the
         * companion object, every contributor shares one instance.
         */
        private val PersistentVolumeClaimsFailed: Icon = LayeredIcon(AllIcons.Javaee.PersistenceEntity, AllIcons.Nodes.ErrorMark)
    }
}
