/*
 * Builds the container objects shown for a pod from its spec's init, regular and ephemeral
 * container names, using one factory per kind. Every helper dereferences spec with !!, so a pod
 * whose spec is null throws a NullPointerException instead of giving an empty list.
 */
package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.openapi.models.V1Pod
import javax.swing.Icon

private val basicIcon: Icon = KubernetesIcons.Pod
private val PodSucceeded: LayeredIcon = LayeredIcon.layeredIcon { arrayOf(basicIcon, AllIcons.Nodes.DoneMark) }
private val PodFailed: LayeredIcon = LayeredIcon.layeredIcon { arrayOf(basicIcon, AllIcons.Nodes.ErrorMark) }
private val PodPending: LayeredIcon = LayeredIcon.layeredIcon { arrayOf(basicIcon, AllIcons.Nodes.ProcessMark) }

/**
 * Init containers come first, then regular, then ephemeral. For example, one init, two regular and
 * no ephemeral containers give three entries in that order.
 */
internal fun getPodContainers(value: V1Pod): List<KubernetesContainerObject> =
    getPodInitContainers(value) + getPodBasicContainers(value) + getPodEphemeralContainers(value)

internal fun getPodBasicContainers(value: V1Pod): List<KubernetesContainerObject> =
    value.spec!!.containers.mapNotNull { KubernetesContainerObjectImpl.createContainerObject(value, it.name) }

/**
 * A null initContainers list gives an empty list. Names for which the factory returns null are
 * dropped by mapNotNull.
 */
internal fun getPodInitContainers(value: V1Pod): List<KubernetesContainerObject> =
    value.spec!!.initContainers?.mapNotNull { KubernetesInitContainerObjectImpl.createInitContainerObject(value, it.name) }
        ?: emptyList()

internal fun getPodEphemeralContainers(value: V1Pod): List<KubernetesContainerObject> =
    value.spec!!.ephemeralContainers
        ?.mapNotNull { KubernetesEphemeralContainerObjectImpl.createEphemeralContainerObject(value, it.name) }
        ?: emptyList()
