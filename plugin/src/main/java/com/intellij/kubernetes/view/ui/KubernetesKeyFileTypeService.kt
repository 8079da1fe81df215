/*
 * Remembers, in the project workspace file, the file type chosen for each key. Only the type's
 * default extension is stored, and reads resolve it back through the file type manager. Setting
 * null removes the key. The state is an immutable map that each update replaces whole.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.openapi.components.SerializablePersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Service.Level.PROJECT
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmStatic

@State(
  name = "KubernetesKeyFileTypeService",
  storages = [Storage(StoragePathMacros.WORKSPACE_FILE)],
  reportStatistic = false
)
@Service(PROJECT)
private class KubernetesKeyFileTypeService: SerializablePersistentStateComponent<KubernetesKeyFileTypeService.State>(KubernetesKeyFileTypeService.State()) {

  operator fun get(uid: String): FileType? {
    // Only the extension is persisted, so the result is whatever type is registered for that
    // extension at read time.
    return state.uidToExtension[uid]?.let(FileTypeManager.getInstance()::getFileTypeByExtension)
  }

  operator fun set(uid: String, newFileType: FileType?) {
    updateState {
      val keyToFileTypeName = it.uidToExtension
      // A new map is built each time, e.g. {a→yaml} with set("b", a type whose default extension
      // is json) gives {a→yaml, b→json}, then set("a", null) gives {b→json}.
      State(uidToExtension = newFileType?.let { keyToFileTypeName + (uid to newFileType.defaultExtension) } ?: keyToFileTypeName - uid)
    }
  }

  data class State(@JvmField val uidToExtension: Map<String, String> = mapOf())

  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubernetesKeyFileTypeService = project.service()
  }
}
