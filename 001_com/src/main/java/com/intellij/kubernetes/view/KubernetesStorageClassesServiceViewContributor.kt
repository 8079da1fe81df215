/*
 * Supplies the Kubernetes service view group for storage classes by configuring the
 * cached-value-based base contributor, with no namespace flag. Its lambdas read the storage class
 * list from their receiver, take its items, wrap each item in a
 * KubernetesStorageClassServiceViewDescriptor with a disposable from the base class, and build the
 * panel.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.KubernetesStorageClassesPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.LayeredIcon

import io.kubernetes.client.models.V1StorageClass
import io.kubernetes.client.models.V1StorageClassList

import javax.swing.Icon

class KubernetesStorageClassesServiceViewContributor(parentDisposable: Disposable, project: Project)
  : KubernetesCachedValueBasedServiceViewContributor<V1StorageClass, V1StorageClassList>(
  KubernetesBundle.getText("KubernetesStorageClassesServiceViewContributor.descriptorName"),
  AllIcons.Nodes.DataTables,
  StorageClassesFailed,
  KubernetesBundle.getText("KubernetesStorageClassesServiceViewContributor.RefreshAction.description"),
  parentDisposable,
  project,
  { storageClasses },
  { items },
  { storageClass, disposable -> KubernetesStorageClassServiceViewDescriptor(storageClass, disposable, project) },
  { KubernetesStorageClassesPanel(it, project) }) {

  private companion object {
    /**
     * The error mark is layered over the normal DataTables icon, so a failed group stays
     * recognisable.
     */
    private val StorageClassesFailed: Icon = LayeredIcon(AllIcons.Nodes.DataTables, AllIcons.Nodes.ErrorMark)
  }
}
