/*
 * Holds the failed-state icon for deployments: the deploy icon with an error mark layered over it.
 */
@file:JvmName("KubernetesDeploymentsServiceViewContributorKt")

package com.intellij.kubernetes.view

import com.intellij.icons.AllIcons
import com.intellij.ui.LayeredIcon.Companion.layeredIcon

internal val DeploymentsFailed = layeredIcon { arrayOf(AllIcons.Nodes.Deploy, AllIcons.Nodes.ErrorMark) }
