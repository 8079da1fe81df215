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
  fun withSelectAsCurrent(value: Boolean = true): FileEditorOpenOptions = copy(selectAsCurrent = value)
  fun withReuseOpen(value: Boolean = true): FileEditorOpenOptions = copy(reuseOpen = value)
  fun withUsePreviewTab(value: Boolean = true): FileEditorOpenOptions = copy(usePreviewTab = value)
  fun withRequestFocus(value: Boolean = true): FileEditorOpenOptions = copy(requestFocus = value)
}
