/* Stand-in for the IDE host: how a file is opened in the editors. */
package com.intellij.openapi.fileEditor.impl

data class FileEditorOpenOptions(
  val selectAsCurrent: Boolean = true,
  val reuseOpen: Boolean = false,
  val usePreviewTab: Boolean = false,
  val requestFocus: Boolean = false,
  val pin: Boolean? = null,
  val index: Int = -1,
  val isExactState: Boolean = false,
  val isReopeningOnStartup: Boolean = false,
) {
  fun withUsePreviewTab(value: Boolean = true): FileEditorOpenOptions = copy(usePreviewTab = value)
}
