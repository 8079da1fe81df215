/*
 * Builds one IDE data source for a forwarded Kubernetes database port and registers it in the
 * project. The database type picks both the driver id and the URL scheme, and the same config
 * supplies the name, credentials and port-forwarding options. All of these are set on the new data
 * source before it is added to the project's manager.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DatabaseDriverManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.kubernetes.database.KubernetesDatabaseIntegration
import com.intellij.kubernetes.database.KubernetesPortForwardingDataSourceConfig
import com.intellij.kubernetes.database.KubernetesPortForwardingDatabaseType
import com.intellij.openapi.project.Project

/**
 * Creates the data source of a forwarded database port: the driver of its database type, the URL of the forwarded
 * port and the credentials found in the manifest, with the Kubernetes options that let the connection interceptor
 * forward the port again when it connects.
 */
internal class KubernetesDatabaseIntegrationImpl : KubernetesDatabaseIntegration {
  override fun createDatabaseDataSource(project: Project, config: KubernetesPortForwardingDataSourceConfig) {
    val address = "${config.host}:${config.localPort}"
    val database = config.credentials?.database.orEmpty()
    val (driverId, url) = when (config.databaseType) {
      KubernetesPortForwardingDatabaseType.POSTGRES -> "postgresql" to "jdbc:postgresql://$address/$database"
      KubernetesPortForwardingDatabaseType.MYSQL -> "mysql.8" to "jdbc:mysql://$address/$database"
      KubernetesPortForwardingDatabaseType.MARIADB -> "mariadb" to "jdbc:mariadb://$address/$database"
      KubernetesPortForwardingDatabaseType.MONGO -> "mongo" to "mongodb://$address/$database"
      // Redis ignores the database name and always targets database 0.
      KubernetesPortForwardingDatabaseType.REDIS -> "redis" to "jdbc:redis://$address/0"
    }
    val dataSource = LocalDataSource()
    // Named pod@namespace, e.g. "web-0@default".
    dataSource.name = "${config.podName}@${config.namespace}"
    dataSource.databaseDriver = DatabaseDriverManager.getInstance().getDriver(driverId)
    dataSource.url = url
    config.credentials?.user?.let { dataSource.username = it }
    // The password goes to the credential store for this data source, not into a field of it; an
    // absent user or password leaves that part unset.
    config.credentials?.password?.let { DatabaseCredentials.getInstance().storePassword(dataSource, OneTimeString(it)) }
    // Ports are stored as strings; the options are attached before the data source is registered
    // below.
    KubernetesPortForwardingDataSourceOptionProvider().store(dataSource, KubernetesDBPortForwardingConfig(
      isEnabled = true,
      context = config.contextName,
      namespace = config.namespace,
      resourceType = config.kind,
      resource = config.podName,
      hostPort = config.localPort.toString(),
      containerPort = config.remotePort.toString()))
    LocalDataSourceManager.getInstance(project).addDataSource(dataSource)
  }
}
