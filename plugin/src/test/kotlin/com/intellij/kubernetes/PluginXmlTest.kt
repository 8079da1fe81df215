/*
 * Loads the plugin's registrations and, for each one that names a class, loads that class and
 * checks it against its registration. The checks cover the declared serviceInterface, the @State
 * annotation on persistent state components, and the type requiredTypes asks for that
 * registration's kind.
 */
package com.intellij.kubernetes

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.host.PluginXml

class PluginXmlTest {
  /** The type each kind of registration must have; a kind not listed here only needs its class to exist. */
  private val requiredTypes = mapOf<String, Class<*>>(
    "action" to com.intellij.openapi.actionSystem.AnAction::class.java,
    "com.intellij.postStartupActivity" to com.intellij.openapi.startup.ProjectActivity::class.java,
    "com.intellij.projectConfigurable" to com.intellij.openapi.options.Configurable::class.java,
    "com.intellij.localInspection" to com.intellij.codeInspection.LocalInspectionTool::class.java,
    "com.intellij.serviceViewContributor" to com.intellij.execution.services.ServiceViewContributor::class.java,
    "com.intellij.codeFoldingOptionsProvider" to com.intellij.application.options.editor.CodeFoldingOptionsProvider::class.java,
    "com.intellij.virtualFileSystem" to com.intellij.openapi.vfs.VirtualFileSystem::class.java,
    "com.intellij.database.dbOptionProvider" to com.intellij.database.dataSource.DbOptionProvider::class.java,
    "com.intellij.database.connectionInterceptor" to com.intellij.database.dataSource.DatabaseConnectionInterceptor::class.java,
  )

  @Test
  fun `every class plugin_xml names exists and has the type its registration needs`() {
    val plugin = PluginXml.load()
    // Without any registrations, the loop would check nothing and pass.
    assertTrue(plugin.registrations.isNotEmpty())
    // Registrations with an empty class name have nothing to load, so they are skipped.
    for (registration in plugin.registrations.filter { it.className.isNotEmpty() }) {
      // Class.forName throws for a missing class, which fails the test at this point.
      val cls = Class.forName(registration.className)
      // When a serviceInterface is given, the class must implement or extend it.
      registration.attributes["serviceInterface"]?.let { assertTrue(Class.forName(it).isAssignableFrom(cls), "$cls is no ${it}") }
      // Any PersistentStateComponent needs @State, whatever the kind of its registration.
      if (PersistentStateComponent::class.java.isAssignableFrom(cls)) assertTrue(cls.isAnnotationPresent(State::class.java), "$cls has no @State")
      requiredTypes[registration.kind]?.let { assertTrue(it.isAssignableFrom(cls), "$cls is no ${it.name} for ${registration.kind}") }
    }
  }
}
