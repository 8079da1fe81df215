package com.intellij.kubernetes.statistics

import com.intellij.internal.statistic.eventLog.StatisticsEventLog
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.withHost
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.host.HostRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/**
 * Job: usage statistics. A registered action logs its counter event, and the registered application and project
 * collectors give their metrics, with their fields, in the host's plain event log. The project metrics collector
 * asks the cluster API provider, which refuses without a licence.
 */
class UsageStatisticsTest {
  @Test
  fun `an action's counter event and the collectors' metrics reach the event log`() {
    StatisticsEventLog.entries.clear()
    val out = ByteArrayOutputStream()
    val console = System.out
    withHost { application ->
      val project = application.openProject(Files.createTempDirectory("project"))
      KubernetesApiGlobalSettings.getInstance().setNamespaces(setOf("default", "other"))
      KubernetesProjectSettings.getInstance(project).state.apiVersion = "1.30"
      val event = AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null,
                                                      SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).build())
      ActionManager.getInstance().getAction("Kubernetes.HowToInstallKubectlAction").actionPerformed(event)
      System.setOut(PrintStream(out, true))
      try { HostRunner.statistics(project) } finally { System.setOut(console) }
    }
    // The kubeconfig files the environment names vary with the machine.
    val log = StatisticsEventLog.entries.map { "${it.group} v${it.version} ${it.eventId} ${it.data}".replace(Regex("environment=\\d+"), "environment=N") }
    assertEquals(listOf(
      "kubernetes.usages v9 action.triggered {action_id=how-to-install}",
      "kubernetes.application.metrics v1 config.files.used {environment=N, settings=0}",
      "kubernetes.settings v7 k8sVersion {version=1.30}",
      "kubernetes.settings v7 namespaces.count.used {global=2, in_project=0}",
    ), log)
    assertEquals(true, out.toString().contains("KubernetesProjectMetricsCollector: failed: IllegalStateException"), out.toString())
  }
}
