/* Stand-in for the IDE host: lets a plug-in act before a database connection is opened (e.g. start a port
   forwarding and point the URL at it). Registered in plugin.xml. */
package com.intellij.database.dataSource

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface DatabaseConnectionInterceptor {
  /** Returns true when it handled the connection. */
  suspend fun interceptConnection(proto: ProtoConnection, silent: Boolean): Boolean

  /** A connection about to be opened: its project, connection point and URL (which an interceptor may change). */
  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<DatabaseConnectionInterceptor> = ExtensionPointName.create("com.intellij.database.connectionInterceptor")
  }

  interface ProtoConnection {
    val project: Project
    val connectionPoint: DatabaseConnectionPoint
    val url: String

    fun setUrl(url: String)
  }

  /** A plain connection about to be opened. */
  class SimpleProtoConnection(
    override val project: Project,
    override val connectionPoint: DatabaseConnectionPoint,
    url: String,
  ) : ProtoConnection {
    override var url: String = url
      private set

    override fun setUrl(url: String) {
      this.url = url
    }
  }
}
