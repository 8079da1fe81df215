package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.notification.NotificationType
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesObject

@RequiresEdt
fun showCreateInterceptionDialog(apiModel: KubernetesApiModel) {
  val items = runWithModalProgressBlocking(apiModel.project, KubernetesBundle.message("progress.title.loading.content")) {
    val model = apiModel
    buildList<KubernetesObject> {
      addAll(model.getResource(KubernetesEntity.Deployment).list.getValue().items)
      addAll(model.getResource(KubernetesEntity.ReplicaSet).list.getValue().items)
      addAll(model.getResource(KubernetesEntity.StatefulSet).list.getValue().items)
    }
      .sortedBy { it.metadata.name }
  }

  if (items.isEmpty()) {
    KubernetesNotificationManager.getInstance(apiModel.project).reportMessage(KubernetesBundle.message("TelepresenceInterceptionDialog.notification.content.no.services.to.intercept"), NotificationType.ERROR)
    return
  }

  val dialog = TelepresenceInterceptionDialog(apiModel, items)
  if (!dialog.showAndGet()) return

  val model = apiModel.telepresenceModel
  model.createInterception(dialog.services!!.item, dialog.storeAndGetSelectedOptions())
}
