/* Stand-in for the IDE host: the client a request comes from; one local client here. */
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    val localId: ClientId = ClientId("Host")
    val current: ClientId get() = localId
    val currentOrNull: ClientId? get() = localId
  }
}
