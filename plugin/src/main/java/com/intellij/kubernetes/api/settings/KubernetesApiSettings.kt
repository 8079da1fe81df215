/*
 * Holds the persisted Kubernetes settings of a global and a project-level subclass, each of which
 * supplies its own message bus and topic. The setters for config files and namespaces write into
 * the state and then synchronously publish the old and new sets to listeners, but only when the
 * value has changed. initializeComponent moves the deprecated single config path into the path
 * list. allApiSettings returns both levels, global first.
 */
package com.intellij.kubernetes.api.settings

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic
import com.intellij.openapi.project.Project

abstract class KubernetesApiSettings<T : KubernetesApiSettings.State> : SimplePersistentStateComponent<T> {

  constructor(initialState: T) : super(initialState)

  open class State : BaseState() {
    // path to kube config file, new list-based setting is applied if this setting is null
    @Deprecated(
      message = "Use configPaths")
    var kubeConfigPath by string()
    var configPaths by list<String>()
    // path to shell command
    var shellCommand by string()
    var namespaces by list<String>()
    // paths of files the user marked as no kubeconfig
    var nonKubeConfigPaths by list<String>()
  }

  protected abstract fun getMessageBus(): MessageBus

  protected abstract fun getTopic(): Topic<out Listener>

  /**
   * Paths that no longer resolve to a local file are dropped, and the LinkedHashSet keeps the
   * stored order while removing duplicate files.
   */
  fun getConfigFiles(): Set<VirtualFile> {
    val fileSystem = LocalFileSystem.getInstance()
    return state.configPaths.mapNotNullTo(LinkedHashSet()) {
      fileSystem.findFileByPath(it)
    }
  }

  fun setConfigFiles(value: Set<VirtualFile>) {
    val oldValue = getConfigFiles()
    // The check compares resolved files rather than paths, so stale unresolvable paths stay stored
    // when the new set equals the files still found.
    if (oldValue == value) return
    state.configPaths.clear()
    value.mapTo(state.configPaths) { it.path }
    // Listeners run synchronously, after the state already holds the new paths.
    getMessageBus().syncPublisher(getTopic()).onKubeConfigPathChanged(oldValue, value)
  }

  var shellCommand: String?
    get() = state.shellCommand
    set(value) {
      state.shellCommand = value
    }

  fun getNamespaces(): Set<String> = state.namespaces.toSet()

  fun setNamespaces(value: Set<String>) {
    val oldValue = getNamespaces()
    if (oldValue == value)  return
    state.namespaces.clear()
    state.namespaces.addAll(value)
    getMessageBus().syncPublisher(getTopic()).onNamespacesChanged(oldValue, value)
  }

  interface Listener {
    fun onKubeConfigPathChanged(oldFiles: Set<VirtualFile>, newFiles: Set<VirtualFile>) {}
    fun onNamespacesChanged(oldNamespaces: Set<String>, newNamespaces: Set<String>) {}
  }

  override fun initializeComponent() {
    // moves the deprecated single path into the list of config paths
    @Suppress("DEPRECATION")
    val deprecatedPath = state.kubeConfigPath
    if (deprecatedPath != null) {
      if (deprecatedPath !in state.configPaths) {
        // Inserting at index 0 gives the former single path first place; clearing it afterwards
        // keeps the move from running twice.
        state.configPaths.add(0, deprecatedPath)
      }
      state.kubeConfigPath = null
    }
  }

}

const val STATE_NAME = "KubernetesApiSettings"
const val STATE_STORAGE = "kubernetes-settings.xml"
const val KUBERNETES_DEFAULT_SHELL_COMMAND = "/bin/bash"

fun allApiSettings(project: Project): List<KubernetesApiSettings<*>> =
  listOf(
    KubernetesApiGlobalSettings.getInstance(),
    KubernetesApiProjectSettings.getInstance(project)
  )
