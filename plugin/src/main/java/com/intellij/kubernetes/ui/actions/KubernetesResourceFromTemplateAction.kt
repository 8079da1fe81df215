/*
 * Adds a "create Kubernetes resource" dialog that offers six resource kinds. Each `addKind` call
 * pairs a localized title and an icon with the template name passed as the third argument.
 * `DumbAware` keeps the action usable while indexing runs. The action name shown by
 * `getActionName` is built only from the new file name; the directory and template name are
 * ignored.
 */
package com.intellij.kubernetes.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

class KubernetesResourceFromTemplateAction : CreateFileFromTemplateAction(), DumbAware {

  override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
    builder
      .setTitle(KubernetesBundle.message("create.resource.popup.title"))
      .addKind(KubernetesBundle.message("create.resource.pod.title"), KubernetesIcons.Pods, "Kubernetes Pod")
      .addKind(KubernetesBundle.message("create.resource.deployment.title"), KubernetesIcons.Workloads, "Kubernetes Deployment")
      .addKind(KubernetesBundle.message("create.resource.configmap.title"), AllIcons.FileTypes.Json, "Kubernetes ConfigMap")
      .addKind(KubernetesBundle.message("create.resource.service.title"), KubernetesIcons.Services, "Kubernetes Service")
      .addKind(KubernetesBundle.message("create.resource.ingress.title"), KubernetesIcons.Network, "Kubernetes Ingress")
      .addKind(KubernetesBundle.message("create.resource.cronjob.title"), KubernetesIcons.CronJobs, "Kubernetes CronJob")
  }

  /**
   * The directory and template name are ignored, so every kind gets the same kind of action name.
   */
  override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String {
    return KubernetesBundle.message("action.Kubernetes.CreateResource.name", newName)
  }
}
