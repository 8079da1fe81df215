/* Stand-in for the IDE host: the id of a document that crosses the RPC; in one process it keeps the document. */
package com.intellij.ide.rpc

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class DocumentId(val serializedValue: String? = null) {
  @Transient var localDocument: Any? = null
}
