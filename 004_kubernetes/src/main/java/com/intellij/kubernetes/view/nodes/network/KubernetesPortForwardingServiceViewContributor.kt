/*
 * Builds the icon for a port-forwarding entry from the forwarded object's own icon, adding a
 * success badge when the forwarding is active or overlaying a stop, pending or failed mark for the
 * other states.
 */
package com.intellij.kubernetes.view.nodes.network

import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.view.execution.PortForwardingProcess
import com.intellij.kubernetes.view.execution.PortForwardingState
import com.intellij.ui.BadgeIcon
import com.intellij.ui.LayeredIcon
import com.intellij.util.ui.JBUI

import javax.swing.Icon

internal fun getPortForwardingIcon(value: PortForwardingProcess): Icon {
    val icon = value.portForwarding.objectInfo.entity.icon
    // With no else branch, this when must name every PortForwardingState, so a new state will not
    // compile until it gets a case here.
    return when (value.state) {
        PortForwardingState.ACTIVE -> BadgeIcon(icon, JBUI.CurrentTheme.IconBadge.SUCCESS)
        PortForwardingState.INACTIVE -> LayeredIcon.layeredIcon(arrayOf(icon, KubernetesIcons.ModStop))
        PortForwardingState.STARTING -> LayeredIcon.layeredIcon(arrayOf(icon, KubernetesIcons.PendingScaled))
        PortForwardingState.ERROR -> LayeredIcon.layeredIcon(arrayOf(icon, KubernetesIcons.FailedScaled))
    }
}
