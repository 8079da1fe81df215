/*
 * Shows one V1PersistentVolume in the service view through the generic resource descriptor, which
 * is not namespaced.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesPersistentVolumeMapper
import com.intellij.kubernetes.view.ui.KubernetesPersistentVolumeContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import icons.KubernetesIcons

import io.kubernetes.client.models.V1PersistentVolume

/**
 * Unlike the claim descriptor, this one uses a single mapper object instead of one chosen by an
 * isAllNamespaces flag. Its content factory captures only the volume and the project.
 */
class KubernetesPersistentVolumeServiceViewDescriptor(persistentVolume: V1PersistentVolume,
                                                      parentDisposable: Disposable,
                                                      project: Project)
    : KubernetesResourceServiceViewDescriptor<V1PersistentVolume, KubernetesPersistentVolumeContent>(
    persistentVolume,
    KubernetesIcons.PersistentVolumes,
    parentDisposable,
    project,
    KubernetesPersistentVolumeMapper,
    { KubernetesPersistentVolumeContent(persistentVolume, it, project) })
