/* Stand-in for the IDE host: registers back-end implementations of RPC interfaces
   (plugin.xml: <platform.rpc.backend.remoteApiProvider implementation="..."/>). */
package com.intellij.platform.rpc.backend

import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor

interface RemoteApiProvider {
  fun Sink.remoteApis()

  interface Sink {
    fun <T : RemoteApi<Unit>> remoteApi(descriptor: RemoteApiDescriptor<T>, implementation: () -> T)
  }

  companion object {
    const val EP_NAME: String = "com.intellij.platform.rpc.backend.remoteApiProvider"
  }
}
