/* Stand-in for the IDE host: the id of a document that crosses the RPC; in one process it keeps the document. */
package com.intellij.ide.rpc

import com.intellij.openapi.editor.Document
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class DocumentId(val serializedValue: String? = null) {
  @Transient var localDocument: Document? = null
}

fun Document.rpcId(): DocumentId = DocumentId().also { it.localDocument = this }

fun DocumentId.document(): Document? = localDocument
