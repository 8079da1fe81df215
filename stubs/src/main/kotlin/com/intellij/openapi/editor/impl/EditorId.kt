/* Stand-in for the IDE host: the id of an editor that crosses the RPC; in one process it keeps the editor. */
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class EditorId(val serializedValue: String? = null) {
  @Transient var localEditor: Editor? = null

  override fun toString(): String = "EditorId(${serializedValue ?: localEditor})"
}

/** The id of this editor; in one process it carries the editor along. */
fun Editor.editorId(): EditorId = EditorId(System.identityHashCode(this).toString()).also { it.localEditor = this }
