/*
 * Suggests adding a cluster on Kubernetes-related files (plain manifests, kubeconfigs, Helm chart
 * definitions and templates, kustomization files) when the API provider is configured but has no
 * API models. A project-level SubscriptionService owns a lazy job: the first check made while the
 * provider is still in DEFAULT state starts it, initialization is launched, and once the state is
 * configured all notifications are refreshed so the check runs again. The service also refreshes
 * notifications whenever a model is added or removed. Dismissing stores a project property that
 * hides the banner from then on.
 */
package com.intellij.kubernetes.ui.notifications

import com.intellij.ide.util.PropertiesComponent
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.settings.isKubeConfig
import com.intellij.kubernetes.helm.chart.Chart.Companion.isChartDefinitionYaml
import com.intellij.kubernetes.helm.chart.Chart.Companion.isChartsTemplateFile
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isKustomizationVirtualFile
import com.intellij.kubernetes.view.vfs.isPlainKubernetesFile
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import com.intellij.ui.JBColor
import java.util.function.Function
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.merge

internal class KubernetesSuggestClusterConfigurationPanel : EditorNotificationProvider {
  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent>? {
    // A lazy job is not active before start or after completion, so this only skips while
    // initialization is in progress.
    if (project.service<SubscriptionService>().apiInitJob.isActive) return null

    if(PropertiesComponent.getInstance(project).isTrueValue(SUPPRESS_CONFIGURE_KUBERNETES_PROPERTY)) return null

    if (DumbService.isDumb(project)) {
      return null
    }
    if (!isKubernetesRelatedFile(file, project)) {
      return null
    }
    val kubernetesApiProvider = KubernetesApiProvider.getInstance(project)
    // start() begins a lazy job once; later calls on a started or finished job return false and do
    // nothing, so initialization is triggered at most once per service.
    if (kubernetesApiProvider.actualState == KubernetesApiProvider.State.DEFAULT) {
      project.service<SubscriptionService>().apiInitJob.start()
      return null
    }
    // Any existing API model means a cluster is already configured, so there is nothing to
    // suggest.
    if (kubernetesApiProvider.getApiModels().isNotEmpty()) {
      return null
    }

    return Function {
      EditorNotificationPanel(JBColor.PanelBackground, EditorNotificationPanel.Status.Info).apply {
        text = KubernetesBundle.message("KubernetesSuggestClusterConfigurationPanel.text")
        // This label invokes the action registered under the given id instead of running a lambda.
        createActionLabel(KubernetesBundle.message("KubernetesSuggestClusterConfigurationPanel.add.cluster"), "Kubernetes.AddContexts")
        createActionLabel(KubernetesBundle.message("KubernetesSuggestClusterConfigurationPanel.dismiss")) {
          PropertiesComponent.getInstance(project).setValue(SUPPRESS_CONFIGURE_KUBERNETES_PROPERTY, true)
          EditorNotifications.getInstance(project).updateAllNotifications()
        }
      }
    }
  }

  /**
   * Branches are checked in order and the first match returns true.
   */
  private fun isKubernetesRelatedFile(file: VirtualFile, project: Project): Boolean {
    return when {
      file.isPlainKubernetesFile(project) -> true
      file.isKubeConfig(project) -> true
      isChartDefinitionYaml(file) -> true
      isChartsTemplateFile(file) -> true
      isKustomizationVirtualFile(file) -> true
      else -> false
    }
  }

  @Service(Service.Level.PROJECT)
  private class SubscriptionService(val project: Project, scope: CoroutineScope) {
    val apiInitJob: Job
    init {
      val provider = KubernetesApiProvider.getInstance(project)
      // refresh notifications whenever an API model is added or removed
      scope.launch {
        // Both flows are collected for as long as the scope lives; each event triggers a full
        // refresh.
        merge(provider.apiModelAdded, provider.apiModelRemoved).collect {
          EditorNotifications.getInstance(project).updateAllNotifications()
        }
      }

      apiInitJob = scope.launch(start = CoroutineStart.LAZY) {
        val kubernetesApiProvider = KubernetesApiProvider.getInstance(project)

        // init configuration and model if needed
        scope.launch {
          kubernetesApiProvider.initIfNecessary()
        }

        // Suspends until the provider leaves its unconfigured state; only then is the refresh
        // useful, because collectNotificationData needs a settled state.
        kubernetesApiProvider.awaitStateConfigured()
        // refresh notifications once the configuration is ready
        EditorNotifications.getInstance(project).updateAllNotifications()
      }
    }
  }
}

/**
 * Stored per project via PropertiesComponent and set to true by the dismiss action.
 */
private const val SUPPRESS_CONFIGURE_KUBERNETES_PROPERTY = "KUBERNETES_SUPPRESS_CONFIG_CLUSTER_SUGGESTION"
