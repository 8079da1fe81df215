package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.ui.LayeredIcon
import com.intellij.ui.LayeredIcon.Companion.layeredIcon

// Cron jobs icon with an error mark
private val CronJobsFailed: LayeredIcon = layeredIcon { arrayOf(KubernetesIcons.CronJobs, AllIcons.Nodes.ErrorMark) }
