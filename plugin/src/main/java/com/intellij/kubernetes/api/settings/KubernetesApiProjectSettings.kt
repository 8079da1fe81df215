/*
 * Holds per-project Kubernetes settings in the project's kubernetes-settings.xml, publishing on
 * the project's message bus under a project-level topic. It also remembers files the user marked
 * as not being kube configs, keyed by path.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic

@State(name = "KubernetesApiSettings", storages = [Storage("kubernetes-settings.xml")])
@Service(Service.Level.PROJECT)
class KubernetesApiProjectSettings(project: Project): KubernetesApiSettings<KubernetesApiSettings.State>(
  KubernetesApiSettings.State()
) {
  companion object {

    @Topic.ProjectLevel
    @JvmField
    val TOPIC: Topic<Listener> = Topic.create(
      "K8s API project settings changes",
      Listener::class.java,
      Topic.BroadcastDirection.TO_CHILDREN
    )

    @JvmStatic
    fun getInstance(project: Project): KubernetesApiProjectSettings = project.service()
  }

  override fun getMessageBus(): MessageBus = messageBus

  override fun getTopic(): Topic<Listener> {
    return TOPIC
  }

  /**
   * Taken from the constructor's project so getMessageBus needs no stored Project reference.
   */
  private val messageBus = project.messageBus

  /**
   * Matches on the path string, so a marked file that is moved or renamed is no longer recognized.
   */
  fun isMarkedNonKubeConfig(file: VirtualFile): Boolean = file.path in state.nonKubeConfigPaths

  fun markNonKubeConfig(file: VirtualFile) {
    // The check keeps the stored path list free of duplicates.
    if (!isMarkedNonKubeConfig(file)) state.nonKubeConfigPaths.add(file.path)
  }

  interface Listener : KubernetesApiSettings.Listener
}
