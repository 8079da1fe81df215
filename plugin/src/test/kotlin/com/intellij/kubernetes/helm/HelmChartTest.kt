/*
 * withChart writes a chart tree into a new project folder and runs a block in a host, and printed
 * collects the non-blank lines printed while a block runs. HostRunner prints problems, completions
 * and intentions as text lines, which the tests compare exactly. The tests cover the inspections,
 * key completion, documentation and web references of Chart.yaml, an intention that depends on
 * apiVersion, and a quick fix applied through InspectionEngine.
 */
package com.intellij.kubernetes.helm

import com.intellij.codeInspection.InspectionEngine
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.kubernetes.helm.inspections.HelmChartUnknownValuesInspection
import com.intellij.kubernetes.withHost
import com.intellij.lang.LanguageDocumentation
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.paths.WebReference
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.YAMLLanguage
import org.yaml.snakeyaml.Yaml
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.host.HostProject
import standin.host.HostRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

/** Writes [files] into a new project folder, opens it and gives what [block] prints through the host runner. */
internal fun <T> withChart(files: Map<String, String>, block: (HostProject, Path) -> T): T {
  val folder = Files.createTempDirectory("project")
  // Each key is a path relative to the folder, such as "app/Chart.yaml"; parent folders are
  // created first, and all files exist before the project opens.
  files.forEach { (name, text) -> folder.resolve(name).also { Files.createDirectories(it.parent) }.let { Files.writeString(it, text) } }
  // Returns whatever block returns, and passes it the opened project together with the folder.
  return withHost { application -> block(application.openProject(folder), folder) }
}

internal fun printed(block: () -> Unit): List<String> {
  val out = ByteArrayOutputStream()
  val previous = System.out
  // Output goes to memory with autoflush on; finally restores the previous stream even if block
  // throws.
  System.setOut(PrintStream(out, true))
  try {
    block()
  }
  finally {
    System.setOut(previous)
  }
  // Splits the output into lines and drops blank ones, so "a\n\nb\n" gives [a, b].
  return out.toString().lines().filter { it.isNotBlank() }
}

class HelmChartTest {
  @Test
  fun `Chart yaml and requirements yaml get the keys, problems and documentation of the Helm model`() {
    val chart = "apiVersion: v2\nname: app\nfoo: bar\ndescription: An app\nhome: https://example.com/app\n"
    withChart(mapOf("app/Chart.yaml" to chart, "app/requirements.yaml" to "dependencies:\n  - name: db\n")) { project, _ ->
      val problems = printed { HostRunner.open(project, "app/Chart.yaml") }
      // Each line is tab-separated: inspection id, file:line, (start,end) and message. foo starts
      // at 25, after the 15 characters of the apiVersion line and the 10 of the name line. The
      // missing version covers (0,83), the 84-character text without its last newline.
      assertEquals(listOf("HelmChartMissingKey\tapp/Chart.yaml:1\t(0,83)\tMissing required key: 'version'",
                          "HelmChartUnknownKeys\tapp/Chart.yaml:3\t(25,28)\tKey 'foo' is not expected here"), problems)
      // (0,12) covers the key "dependencies"; db starts at 24, after the 14 characters of the
      // first line and the 10 of "  - name: ".
      assertEquals(listOf("HelmChartUnknownValues\tapp/requirements.yaml:1\t(0,12)\trequirements.yaml is no longer used by apiVersion v2 charts: dependencies belong in Chart.yaml",
                          "HelmChartUnknownValues\tapp/requirements.yaml:2\t(24,26)\tCannot find the chart in the repository"),
                   printed { HostRunner.open(project, "app/requirements.yaml") })
      // Completes at the offset of foo; containsAll allows extra keys beyond the three that are
      // required.
      val keys = printed { HostRunner.complete(project, "app/Chart.yaml", chart.indexOf("foo")) }
      assertTrue(keys.containsAll(listOf("version", "kubeVersion", "dependencies")), keys.toString())
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath("${project.folder}/app/Chart.yaml")!!)!!
      // Uses the first YAML documentation provider that returns text for the leaf at the
      // description key, then strips HTML tags before comparing.
      val doc = LanguageDocumentation.providers(YAMLLanguage.INSTANCE).firstNotNullOfOrNull { it.generateDoc(file.findElementAt(chart.indexOf("description")), null) }
      assertEquals("A single-sentence description of this project", doc?.replace(Regex("<[^>]+>"), "")?.trim())
      // Climbs from the leaf at "https" to its enclosing scalar, which is where the providers
      // attach references.
      val home = PsiTreeUtil.getParentOfType(file.findElementAt(chart.indexOf("https")), YAMLScalar::class.java)!!
      // Every reference must be a WebReference or the cast fails, and there must be exactly one,
      // for the home URL.
      assertEquals(listOf("https://example.com/app"), ReferenceProvidersRegistry.getReferencesFromProviders(home).map { (it as WebReference).url })
    }
  }

  @Test
  fun `the dependency update intention is offered on the dependencies of requirements yaml in a v1 chart, not of a v2 chart`() {
    val requirements = "dependencies:\n  - name: db\n"
    withChart(mapOf("v1/Chart.yaml" to "apiVersion: v1\nname: v1\nversion: 1.0.0\n", "v1/requirements.yaml" to requirements,
                    "v2/Chart.yaml" to "apiVersion: v2\nname: v2\nversion: 1.0.0\n", "v2/requirements.yaml" to requirements)) { project, _ ->
      assertEquals(listOf(true, false), listOf("v1", "v2").map { "Update dependencies" in printed { HostRunner.intention(project, "$it/requirements.yaml", 0, null) } })
    }
  }

  @Test
  fun `the fix of a v2 chart's requirements yaml moves its dependencies into the list of Chart yaml and deletes it`() {
    withChart(mapOf("app/Chart.yaml" to "apiVersion: v2\nname: app\nversion: 1.0.0\ndependencies:\n  - name: web\n    version: 2.0.0\n",
                    "app/requirements.yaml" to "dependencies:\n  - name: db\n    version: 1.0.0\n")) { project, folder ->
      val requirements = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("app/requirements.yaml"))!!)!!
      // single demands exactly one problem that has fixes; with none or several the call throws.
      val problem = InspectionEngine.inspect(HelmChartUnknownValuesInspection(), requirements, true).single { it.fixes.orEmpty().isNotEmpty() }
      (problem.fixes!!.single() as LocalQuickFix).applyFix(project, problem)
      // Documents are saved to disk before Files.readString, so SnakeYAML parses the edited
      // Chart.yaml.
      FileDocumentManager.getInstance().saveAllDocuments()
      val chart = Yaml().load<Map<String, List<Map<String, String>>>>(Files.readString(folder.resolve("app/Chart.yaml")))
      // web keeps its place and db is appended after it, so the existing dependencies come first.
      assertEquals(listOf("web", "db"), chart["dependencies"]!!.map { it["name"] })
      assertFalse(Files.exists(folder.resolve("app/requirements.yaml")))
    }
  }
}
