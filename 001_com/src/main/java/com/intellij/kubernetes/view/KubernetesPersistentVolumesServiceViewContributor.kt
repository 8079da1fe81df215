/*
 * Adds persistent volumes to the Kubernetes service view by giving the generic cached-value
 * contributor everything it needs and nothing else. The base class receives a title, a normal icon
 * and a failure icon, a refresh description, and four lambdas. The lambdas read persistentVolumes
 * from the receiver the base supplies, take its items, wrap each volume in a descriptor tied to a
 * disposable, and build the panel.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesPersistentVolumesPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon
import icons.KubernetesIcons
import io.kubernetes.client.models.V1PersistentVolume
import io.kubernetes.client.models.V1PersistentVolumeList
import javax.swing.Icon

class KubernetesPersistentVolumesServiceViewContributor(
    parentDisposable: Disposable,
    project: Project
) : KubernetesCachedValueBasedServiceViewContributor<V1PersistentVolume, V1PersistentVolumeList>(
    KubernetesBundle.getText("KubernetesPersistentVolumesServiceViewContributor.descriptorName")
    , KubernetesIcons.PersistentVolumes
    , PersistentVolumesFailed
    , KubernetesBundle.getText("KubernetesPersistentVolumesServiceViewContributor.RefreshAction.description")
    , parentDisposable
    , project
    , { persistentVolumes }
    , { items }
    , { persistentVolume: V1PersistentVolume, disposable: Disposable -> KubernetesPersistentVolumeServiceViewDescriptor(persistentVolume, disposable, project) }
    , { KubernetesPersistentVolumesPanel(it, project) }
) {
    private companion object {
        /**
         * The companion builds this failure icon once, shared by every instance, by overlaying an
         * error mark on the volumes icon.
         */
        private val PersistentVolumesFailed: Icon = LayeredIcon(arrayOf(KubernetesIcons.PersistentVolumes, AllIcons.Nodes.ErrorMark))
    }
}
