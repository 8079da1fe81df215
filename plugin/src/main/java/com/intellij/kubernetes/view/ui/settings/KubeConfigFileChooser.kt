package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.settings.KubeConfigPathProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager

/**
 * Lets the user choose one or several kubeconfig files, starting in the default kubeconfig
 * directory. Returns no files when the choice is cancelled.
 */
fun chooseKubeConfigFiles(project: Project): List<VirtualFile> {
  val descriptor = FileChooserDescriptorFactory.createMultipleFilesNoJarsDescriptor()
    .withTitle(KubernetesBundle.message("chooseKubeConfigFiles.title"))
    .withDescription(KubernetesBundle.message("chooseKubeConfigFiles.description"))
  val defaultDirectory = VirtualFileManager.getInstance().findFileByNioPath(KubeConfigPathProvider.getDefaultDirectoryPath())
  return FileChooser.chooseFiles(descriptor, project, defaultDirectory).toList()
}
