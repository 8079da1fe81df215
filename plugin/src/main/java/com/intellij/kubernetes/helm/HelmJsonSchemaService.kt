/*
 * Supplies JSON schema providers for Helm charts: it collects each values.schema.json file in
 * project scope whose directory ChartManager knows as a chart base directory, and wraps it in a
 * HelmValuesSchemaFileProvider. The index cannot be read during indexing, so an empty list is
 * returned then and a flag records it. When indexing ends, the flag triggers a reset of the JSON
 * schema service.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.ide.JsonSchemaService
import java.util.concurrent.atomic.AtomicBoolean

class HelmJsonSchemaService(private val project: Project) : Disposable {

  private val valuesSchemaModificationListener = ValuesSchemaModificationListener(project)
  /**
   * Reflects only the most recent request, so a later request made outside dumb mode clears it and
   * no reset follows.
   */
  private val lastRequestedWhenDumb: AtomicBoolean = AtomicBoolean(false)

  init {
    // Connecting with this service as parent ties both subscriptions to its lifetime, which is why
    // it is Disposable despite the empty dispose.
    val connection = project.messageBus.connect(this)
    connection.subscribe(VirtualFileManager.VFS_CHANGES, BulkVirtualFileListenerAdapter(valuesSchemaModificationListener))
    connection.subscribe(DumbService.DUMB_MODE, object: DumbService.DumbModeListener {
      override fun exitDumbMode() {
        val wasDumb = lastRequestedWhenDumb.compareAndSet(true, false)
        if (wasDumb) {
          project.getServiceIfCreated(JsonSchemaService::class.java)?.reset()
        }
      }
    })
  }

  fun getJsonSchemaFileProviders(): List<JsonSchemaFileProvider> {
    val isDumb = DumbService.isDumb(project)
    lastRequestedWhenDumb.set(isDumb)
    if (isDumb) return emptyList()
    val chartManager = project.service<ChartManager>()
    val schemas = FilenameIndex.getVirtualFilesByName("values.schema.json", GlobalSearchScope.projectScope(project))
    return schemas
      .asSequence()
      .filter { it.parent?.let { dir -> chartManager.findChartByBaseDir(dir) } != null }
      .map { HelmValuesSchemaFileProvider(it) }
      .toMutableList()
  }

  override fun dispose() {}
}
