/*
 * Writes a Helm repository index into a temp folder and points HELM_REPOSITORY_CACHE at it. It
 * registers a repository named example with the URL the chart uses, so lookups for that URL read
 * example-index.yaml. Opening Chart.yaml must then report the unresolvable dependencies.
 * Completion must offer the index's versions and chart names.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.dependencies.dto.HubRepoDto
import com.intellij.openapi.components.service
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.host.HostRunner
import java.nio.file.Files

class HelmDependenciesTest {
  @Test
  fun `dependencies are completed and checked against the chart index in helm's repository cache`() {
    val chart = "apiVersion: v2\nname: app\nversion: 1.0.0\ndependencies:\n" +
                "  - name: nginx\n    version: ^9.0.0\n    repository: https://charts.example.com\n" +
                "  - name: nope\n    version: 1.0.0\n    repository: https://charts.example.com\n" +
                "  - name: nginx\n    version: ^10.0.0\n    repository: https://charts.example.com\n" +
                "  - name: nginx\n    version: \"> <\"\n    repository: https://charts.example.com\n" +
                "kubeVersion: \"> <\"\n"
    val cache = Files.createTempDirectory("repository-cache")
    Files.writeString(cache.resolve("example-index.yaml"), "apiVersion: v1\nentries:\n" +
      "  nginx:\n  - name: nginx\n    version: 9.1.0\n  - name: nginx\n    version: 9.0.0\n    deprecated: true\n" +
      "  redis:\n  - name: redis\n    version: 17.0.0\n")
    withChart(mapOf("app/Chart.yaml" to chart)) { project, _ ->
      HelmExecutionManager.getInstance(project).setHelmEnv(mapOf("HELM_REPOSITORY_CACHE" to cache.toString()))
      project.service<HelmIndex>().setAddedRepos(listOf(HubRepoDto("example", "https://charts.example.com")))
      val problems = printed { HostRunner.open(project, "app/Chart.yaml") }.filter { it.startsWith("HelmChartUnknownValues") }
      // ^9.0.0 is met by 9.1.0 and gives no problem; nope at 143 (its line starts at 133, plus 10
      // characters of "  - name: ") is not in the index; ^10.0.0 has no 10.x entry; both "> <"
      // values are invalid ranges.
      assertEquals(listOf("HelmChartUnknownValues\tapp/Chart.yaml:8\t(143,147)\tCannot find the chart in the repository",
                          "HelmChartUnknownValues\tapp/Chart.yaml:12\t(239,246)\tNo chart version satisfies the requirement",
                          "HelmChartUnknownValues\tapp/Chart.yaml:15\t(319,324)\tInvalid semantic version requirement",
                          "HelmChartUnknownValues\tapp/Chart.yaml:17\t(381,386)\tInvalid semantic version requirement"), problems)
      // Lists both indexed versions in index order, including the deprecated 9.0.0.
      assertEquals(listOf("9.1.0", "9.0.0"), printed { HostRunner.complete(project, "app/Chart.yaml", chart.indexOf("^9.0.0")) })
      // At the dependency name, offers the chart names from the index.
      assertEquals(listOf("nginx", "redis"), printed { HostRunner.complete(project, "app/Chart.yaml", chart.indexOf("nope")) })
    }
  }
}
