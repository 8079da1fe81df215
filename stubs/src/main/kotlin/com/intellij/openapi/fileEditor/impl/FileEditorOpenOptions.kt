/* Stand-in for the IDE host: how a file is opened in the editors. */
package com.intellij.openapi.fileEditor.impl

data class FileEditorOpenOptions(
  val selectAsCurrent: Boolean = true,
  val reuseOpen: Boolean = false,
  val usePreviewTab: Boolean = false,
  val requestFocus: Boolean = false,
  val index: Int = -1,
) {
}
