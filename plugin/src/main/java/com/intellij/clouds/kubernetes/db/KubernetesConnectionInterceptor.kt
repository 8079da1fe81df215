/*
 * Rewrites a database connection's JDBC URL before it connects, but only when the data source's
 * stored Kubernetes settings are enabled. It checks a registry flag, loads and validates the
 * settings, and awaits the process handler from KubernetesProviderForDB. It then points every host
 * in the URL at localhost and the configured host port. Validation in checkConfig runs before any
 * process is requested.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.database.dataSource.DatabaseConnectionInterceptor
import com.intellij.database.dataSource.DatabaseConnectionInterceptor.ProtoConnection
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.url.JdbcUrlParser
import com.intellij.database.dataSource.url.JdbcUrlParserUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.util.io.await

internal class KubernetesConnectionInterceptor : DatabaseConnectionInterceptor, Disposable {
  /**
   * Returns false, leaving proto untouched, when the registry flag is off or the config is
   * disabled. Otherwise it returns true, even when no parser matched and the URL stays as it was.
   */
  override suspend fun interceptConnection(proto: ProtoConnection, silent: Boolean): Boolean {
    if (!RegistryManager.getInstance().get("kubernetes.db.integration.enabled").asBoolean()) {
      return false
    }
    val config = getConfig(proto)
    if (!config.isEnabled) return false

    // A blank required field fails the connection with an IllegalStateException before any process
    // is started.
    val error = checkConfig(config, proto)
    if (error != null) throw error

    val processHandler = KubernetesProviderForDB.getInstance(proto.project).startPortForwardingOrGetExistingProcess(config)
    processHandler.await()
    val parserRef = Ref.create<JdbcUrlParser>()
    val jdbcUrlParsers = proto.connectionPoint.databaseDriver?.jdbcUrlParsers.orEmpty()
    // parserRef receives the parser that matched proto.url, and location holds one entry per
    // host/port pair, for example two for a URL listing two hosts.
    val location = JdbcUrlParserUtil.extractHostsPorts(jdbcUrlParsers, proto.url, parserRef)
    val parser = parserRef.get()
    if (parser != null) {
      for (i in location.indices) {
        parser.setParameter("host", i, "localhost")
        // hostPort cannot be null here because checkConfig rejects null or blank values. Every
        // index gets the same pair, so db:5432 becomes localhost:15432 when hostPort is "15432".
        parser.setParameter("port", i, config.hostPort!!)
      }
      proto.setUrl(parser.urlText)
    }

    return true
  }

  /**
   * Fields are checked in a fixed order and only the first missing one is reported; resourceType
   * is never checked.
   */
  private fun checkConfig(config: KubernetesDBPortForwardingConfig, proto: ProtoConnection): IllegalStateException? {
    if (config.context.isNullOrBlank()) return error("Context", proto)
    if (config.namespace.isNullOrBlank()) return error("Namespace", proto)
    if (config.resource.isNullOrBlank()) return error("Resource", proto)
    if (config.hostPort.isNullOrBlank()) return error("Host port", proto)
    if (config.containerPort.isNullOrBlank()) return error("Container port", proto)
    return null
  }

  private fun error(component: String, proto: ProtoConnection): IllegalStateException {
    return IllegalStateException("$component for kubernetes port forwarding is null or blank in ${proto.connectionPoint.name}")
  }

  private fun getConfig(proto: ProtoConnection): KubernetesDBPortForwardingConfig {
    val dataSource: LocalDataSource = proto.connectionPoint.dataSource
    return KubernetesPortForwardingDataSourceOptionProvider.loadConfig(dataSource)
  }


  override fun dispose() {

  }
}
