/*
 * Adds a Kubernetes port-forwarding tab to local data source settings and persists its values as
 * additional properties of the data source. store writes each config field under a fixed key, and
 * the companion's loadConfig reads the same keys back. The connection interceptor also calls
 * loadConfig at connect time, so both sides share these keys. getEditor builds the panel and seeds
 * it with the port taken from the data source's current URL.
 */
package com.intellij.clouds.kubernetes.db

import com.intellij.database.dataSource.AbstractDatabaseConfigurable
import com.intellij.database.dataSource.DataSourceConfigurable
import com.intellij.database.dataSource.DbOptionProvider.EditorDesc
import com.intellij.database.dataSource.DbOptionProvider.LocalDataSourceOptionProvider
import com.intellij.database.dataSource.DbOptionProvider.UiLocation
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.ui.DbOptionsEditor
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.ui.ClientProperty
import java.net.URI

internal class KubernetesPortForwardingDataSourceOptionProvider : LocalDataSourceOptionProvider<KubernetesDBPortForwardingConfig>() {
  /**
   * The tab is offered only when the registry flag is on and the driver has a JDBC URL parser
   * declaring both "host" and "port", the two parameters the interceptor rewrites.
   */
  override fun isApplicable(target: LocalDataSource): Boolean {
    if (!RegistryManager.getInstance().get("kubernetes.db.integration.enabled").asBoolean()) {
      return false
    }
    val driver = target.databaseDriver ?: return false
    if (driver.jdbcUrlParsers == null) return false
    return driver.jdbcUrlParsers.any { it.parameterNames.contains("port") && it.parameterNames.contains("host") }
  }

  override fun getDisplayName(): String {
    return KubernetesBundle.message("Kubernetes.db.panel.name")
  }

  override fun getDescription(): String {
    return KubernetesBundle.message("Kubernetes.db.panel.name")
  }

  override fun load(target: LocalDataSource?): KubernetesDBPortForwardingConfig {
    return loadConfig(target)
  }

  override fun store(target: LocalDataSource, value: KubernetesDBPortForwardingConfig?) {
    // A null value leaves every stored property as it was.
    if (value == null) return
    // Each key here must match the one read in loadConfig, or the value saved from the tab would
    // never be loaded again. Null fields are passed through to setAdditionalProperty as null.
    target.setAdditionalProperty("com.intellij.clouds.kubernetes.db.enabled", value.isEnabled.toString())
    target.setAdditionalProperty("com.intellij.clouds.kubernetes.db.context", value.context)
    target.setAdditionalProperty("com.intellij.clouds.kubernetes.db.namespace", value.namespace)
    target.setAdditionalProperty("com.intellij.clouds.kubernetes.db.resource.type", value.resourceType)
    target.setAdditionalProperty("com.intellij.clouds.kubernetes.db.resource", value.resource)
    target.setAdditionalProperty("com.intellij.clouds.kubernetes.db.host.port", value.hostPort)
    target.setAdditionalProperty("com.intellij.clouds.kubernetes.db.container.port", value.containerPort)
  }

  override fun getEditor(target: LocalDataSource, dataContext: DataContext): EditorDesc<KubernetesDBPortForwardingConfig?> {
    val url = target.url
    val hostPort = if (url != null) getPortFromUrl(url) else null
    // Both the project and a DataSourceConfigurable must be present in dataContext, or the !!
    // checks throw NullPointerException.
    val project = dataContext.getData(CommonDataKeys.PROJECT)!!
    val configurable = dataContext.getData(AbstractDatabaseConfigurable.CONFIGURABLE) as? DataSourceConfigurable
    val panel = KubernetesPortForwardingPanel(
      KubernetesProviderForDB.getInstance(project),
      project,
      hostPort,
      configurable!!
    )

    val component = panel.getComponent()
    ClientProperty.put(component, DbOptionsEditor.CUSTOM_LAYOUT, true)
    // The descriptor pushes a config into the panel through updateSettings and reads the edited
    // one back through getSettings.
    return EditorDesc(component, { panel.updateSettings(it) }, { panel.getSettings() })
  }

  override fun getLocation(): UiLocation = UiLocation.NEW_TAB

  companion object {
    fun loadConfig(dataSource: LocalDataSource?): KubernetesDBPortForwardingConfig {
      // Without a data source the all-defaults config is returned, which is disabled.
      if (dataSource == null) return KubernetesDBPortForwardingConfig()
      return KubernetesDBPortForwardingConfig(
        isEnabled = dataSource.getAdditionalProperty("com.intellij.clouds.kubernetes.db.enabled").toBoolean(),
        context = dataSource.getAdditionalProperty("com.intellij.clouds.kubernetes.db.context"),
        namespace = dataSource.getAdditionalProperty("com.intellij.clouds.kubernetes.db.namespace"),
        resourceType = dataSource.getAdditionalProperty("com.intellij.clouds.kubernetes.db.resource.type"),
        resource = dataSource.getAdditionalProperty("com.intellij.clouds.kubernetes.db.resource"),
        hostPort = dataSource.getAdditionalProperty("com.intellij.clouds.kubernetes.db.host.port"),
        containerPort = dataSource.getAdditionalProperty("com.intellij.clouds.kubernetes.db.container.port")
      )
    }
  }
}

/** The port of a JDBC URL such as `jdbc:postgresql://db:5432/app`, null when it names none. */
private fun getPortFromUrl(url: String): String? =
  runCatching { URI(url.removePrefix("jdbc:")).port }.getOrNull()?.takeIf { it >= 0 }?.toString()
