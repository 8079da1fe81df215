/*
 * Abstract contract for a large-log editor that supplies its log provider, project, underlying
 * Editor and backing VirtualFile.
 */
package com.intellij.kubernetes.logs

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class KubernetesLargeLogsEditor {

  abstract fun createLogProvider(): KubernetesFastLogProvider

  abstract fun getProject(): Project

  abstract fun getRealEditor(): Editor

  abstract fun getFile(): VirtualFile

}
