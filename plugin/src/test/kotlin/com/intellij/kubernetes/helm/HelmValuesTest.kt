/*
 * Tests how a parent chart's values relate to a subchart's; the chart map declares db as a
 * dependency of app and puts db's files under app/charts/db. Line markers, HelmResolver paths and
 * resolveOverriddenObjects must agree on which parent key overrides which subchart key, and
 * completion in the parent offers the subchart's keys. HelmValueRulesTest adds global values,
 * which reach a subchart without its name above them, and an alias, which replaces the subchart's
 * name as the key its values stand under.
 */
package com.intellij.kubernetes.helm

import com.intellij.find.findUsages.FindUsagesHandlerFactory
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.kubernetes.helm.model.resolveOverriddenObjects
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.jetbrains.jsonSchema.ide.JsonSchemaService
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import com.intellij.psi.util.PsiTreeUtil
import standin.host.HostRunner

class HelmValuesTest {
  private val chart = mapOf(
    "app/Chart.yaml" to "apiVersion: v2\nname: app\nversion: 1.0.0\ndependencies:\n  - name: db\n    version: 0.1.0\n",
    "app/values.yaml" to "db:\n  port: 5432\n",
    "app/charts/db/Chart.yaml" to "apiVersion: v2\nname: db\nversion: 0.1.0\n",
    "app/charts/db/values.yaml" to "port: 3306\nuser: root\n",
    "app/charts/db/values.schema.json" to "{\"type\": \"object\"}")

  @Test
  fun `a value of the parent chart is marked as overriding the subchart's value and leads to it`() {
    withChart(chart) { project, folder ->
      val markers = printed { HostRunner.open(project, "app/values.yaml") }.filter { it.startsWith("line marker") }
      // db is marked at (0,2), and port at (6,10), after "db:\n" and two spaces of indent.
      assertEquals(listOf("line marker\tapp/values.yaml\t(0,2)\tOverrides values of a subchart",
                          "line marker\tapp/values.yaml\t(6,10)\tOverrides values of a subchart"), markers)
      val subMarkers = printed { HostRunner.open(project, "app/charts/db/values.yaml") }.filter { it.startsWith("line marker") }
      // Only port is marked in the subchart, since the parent sets no user.
      assertEquals(listOf("line marker\tapp/charts/db/values.yaml\t(0,4)\tOverridden by values of a parent chart"), subMarkers)

      val values = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("app/values.yaml"))!!)!!
      val port = PsiTreeUtil.findChildrenOfType(values, YAMLKeyValue::class.java).first { it.keyText == "port" }
      // The definition element must first become a path in the chart, and overrides are looked up
      // from that path.
      val path = HelmResolver.getInstance(project).getPathInChartByDefinitionElement(port)!!
      val overridden = resolveOverriddenObjects(path).flatMap { it.definitionElements }
      assertEquals(listOf("app/charts/db/values.yaml" to "port"), overridden.map { folder.relativize(it.getVfsFile()!!.toNioPath()).toString() to (it as YAMLKeyValue).keyText })
      // At least one registered factory must be able to find usages of a values key.
      assertTrue(FindUsagesHandlerFactory.EP_NAME.extensionList.any { it.canFindUsages(port) })

      val keys = printed { HostRunner.complete(project, "app/values.yaml", chart.getValue("app/values.yaml").indexOf("port")) }
      // Completing at the parent's port offers user, a key defined only in db's values.yaml.
      assertTrue("user" in keys, keys.toString())
    }
  }

  @Test
  fun `values schema of a chart applies to the values files of that chart`() {
    withChart(chart) { project, folder ->
      val valuesFile = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("app/charts/db/values.yaml"))!!
      val schemas = JsonSchemaService.get(project).providers.filter { it.isAvailable(valuesFile) }.map { it.schemaFile }
      // Exactly one schema provider applies to db's values file, and its schema is the
      // values.schema.json beside that file.
      assertEquals(listOf(folder.resolve("app/charts/db/values.schema.json")), schemas.map { it!!.toNioPath() })
    }
  }
}

class HelmValueRulesTest {
  @Test
  fun `global values reach every subchart, an aliased subchart's values stand under its alias`() {
    val files = mapOf(
      "app/Chart.yaml" to "apiVersion: v2\nname: app\nversion: 1.0.0\ndependencies:\n  - name: db\n    version: 0.1.0\n    alias: store\n",
      "app/values.yaml" to "global:\n  region: eu\nstore:\n  port: 5432\ndb:\n  port: 1\n",
      "app/charts/db/Chart.yaml" to "apiVersion: v2\nname: db\nversion: 0.1.0\n",
      "app/charts/db/values.yaml" to "global:\n  region: us\nport: 3306\n")
    withChart(files) { project, folder ->
      val values = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("app/values.yaml"))!!)!!
      val keys = PsiTreeUtil.findChildrenOfType(values, YAMLKeyValue::class.java)
      // Turns a key into "file:text" for each subchart definition it overrides; for region that
      // gives "app/charts/db/values.yaml:region: us".
      fun overridden(key: YAMLKeyValue) = resolveOverriddenObjects(HelmResolver.getInstance(project).getPathInChartByDefinitionElement(key)!!)
        .flatMap { it.definitionElements }.map { folder.relativize(it.getVfsFile()!!.toNioPath()).toString() + ":" + it.text }
      // The parent's global.region overrides the subchart's although no subchart name stands above
      // it.
      assertEquals(listOf("app/charts/db/values.yaml:region: us"), overridden(keys.first { it.keyText == "region" }))
      val ports = keys.filter { it.keyText == "port" }
      // ports[0] sits under store, the alias, and overrides db's port 3306; ports[1] sits under
      // db, the subchart's own name, and overrides nothing once an alias is declared.
      assertEquals(listOf("app/charts/db/values.yaml:port: 3306"), overridden(ports[0]))
      assertEquals(emptyList<String>(), overridden(ports[1]))
    }
  }
}
