/*
 * Shows one V1PersistentVolumeClaim in the service view through the namespaced descriptor base,
 * using the persistence entity icon.
 */
package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.view.mappers.KubernetesPersistentVolumeClaimMapper
import com.intellij.kubernetes.view.ui.KubernetesPersistentVolumeClaimContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import io.kubernetes.client.models.V1PersistentVolumeClaim

/**
 * isAllNamespaces is passed both to getInstance, which picks the mapper, and to the content
 * component, so both use the same flag. The contributor passes its own flag through unchanged.
 */
class KubernetesPersistentVolumeClaimServiceViewDescriptor(persistentVolumeClaim: V1PersistentVolumeClaim,
                                                           parentDisposable: Disposable,
                                                           project: Project,
                                                           isAllNamespaces: Boolean)
    : KubernetesNamespacedResourceServiceViewDescriptor<V1PersistentVolumeClaim, KubernetesPersistentVolumeClaimContent>(
    persistentVolumeClaim,
    AllIcons.Javaee.PersistenceEntity,
    parentDisposable,
    project,
    KubernetesPersistentVolumeClaimMapper.getInstance(isAllNamespaces),
    { KubernetesPersistentVolumeClaimContent(persistentVolumeClaim, it, project, isAllNamespaces) })
