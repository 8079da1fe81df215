package com.intellij.kubernetes

import com.intellij.kubernetes.model.DEFAULT_K8S_VERSION
import com.intellij.kubernetes.model.KubernetesModel
import com.intellij.kubernetes.model.RegularKubernetesModel
import com.intellij.openapi.project.Project
import java.util.concurrent.atomic.AtomicReference

/**
 * Hands the model the licensed provider would load to the project's model accessor, where the
 * provider hands it (the accessor's current model context), and returns it.
 */
fun handModel(project: Project, model: KubernetesModel = RegularKubernetesModel.load(DEFAULT_K8S_VERSION)): KubernetesModel {
  val holder = KubernetesModelAccessor::class.java.getDeclaredField("modelContextHolder")
    .apply { isAccessible = true }.get(KubernetesModelAccessor.getInstance(project))
  @Suppress("UNCHECKED_CAST")
  (holder as AtomicReference<KubernetesModelContext?>).set(object : KubernetesModelContext {
    override val model = model
    override fun isValid() = true
    override fun isOutdated() = false
    override fun markOutdated() {}
    override fun clearOutdated() {}
    override fun invalidate() {}
    override fun release() {}
  })
  return model
}
