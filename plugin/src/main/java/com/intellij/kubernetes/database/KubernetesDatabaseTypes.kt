package com.intellij.kubernetes.database

/** A database a container image runs, with the env variables its image reads the user, password and database from. */
enum class KubernetesPortForwardingDatabaseType(val images: List<String>, val userEnv: List<String>, val passwordEnv: List<String>, val databaseEnv: List<String>) {
  POSTGRES(listOf("postgres", "postgis/postgis"), listOf("POSTGRES_USER"), listOf("POSTGRES_PASSWORD"), listOf("POSTGRES_DB")),
  MYSQL(listOf("mysql"), listOf("MYSQL_USER"), listOf("MYSQL_PASSWORD", "MYSQL_ROOT_PASSWORD"), listOf("MYSQL_DATABASE")),
  MARIADB(listOf("mariadb"), listOf("MARIADB_USER", "MYSQL_USER"), listOf("MARIADB_PASSWORD", "MARIADB_ROOT_PASSWORD", "MYSQL_PASSWORD", "MYSQL_ROOT_PASSWORD"), listOf("MARIADB_DATABASE", "MYSQL_DATABASE")),
  MONGO(listOf("mongo"), listOf("MONGO_INITDB_ROOT_USERNAME"), listOf("MONGO_INITDB_ROOT_PASSWORD"), listOf("MONGO_INITDB_DATABASE")),
  REDIS(listOf("redis"), emptyList(), listOf("REDIS_PASSWORD"), emptyList()),
}

object KubernetesDatabaseTypes {
  /** The database type of an image such as `docker.io/library/postgres:16`, by its repository's name. */
  fun getDatabaseType(image: String?): KubernetesPortForwardingDatabaseType? {
    val name = image?.substringBefore('@') ?: return null
    val repository = if (name.lastIndexOf(':') > name.lastIndexOf('/')) name.substringBeforeLast(':') else name
    return KubernetesPortForwardingDatabaseType.entries.firstOrNull { type ->
      type.images.any { repository == it || repository.endsWith("/$it") }
    }
  }
}

data class KubernetesDatabaseCredentials(val user: String?, val password: String?, val database: String?)

/** What a data source for a forwarded database port is made from. */
data class KubernetesPortForwardingDataSourceConfig(
  val host: String,
  val localPort: Int,
  val remotePort: Int,
  val databaseType: KubernetesPortForwardingDatabaseType,
  val podName: String,
  val kind: String,
  val namespace: String,
  val contextName: String,
  val credentials: KubernetesDatabaseCredentials?,
)
