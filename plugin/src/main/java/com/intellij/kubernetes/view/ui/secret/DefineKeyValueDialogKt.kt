/*
 * Opens a chooser for one file, showing hidden files and leaving out jars, then passes the chosen
 * file's presentable path to uiAction; no file content is read here.
 */
@file:JvmName("DefineKeyValueDialogKt")

package com.intellij.kubernetes.view.ui.secret

import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory

fun selectSecretFileAndGetContent(uiAction: (path: String) -> Unit) {
  FileChooser.chooseFiles(
    FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor().withShowHiddenFiles(true),
    null,
    null
  ) { selectedFiles ->
    uiAction(selectedFiles.single().presentableUrl)
  }
}
