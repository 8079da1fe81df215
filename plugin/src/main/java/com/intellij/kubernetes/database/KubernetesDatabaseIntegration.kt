package com.intellij.kubernetes.database

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/** Creates a data source for a forwarded database port; the database plug-in's part, absent without it. */
interface KubernetesDatabaseIntegration {
  fun createDatabaseDataSource(project: Project, config: KubernetesPortForwardingDataSourceConfig)

  companion object {
    val EP_NAME: ExtensionPointName<KubernetesDatabaseIntegration> = ExtensionPointName.create("com.intellij.kubernetes.databaseIntegration")
  }
}
