/*
 * Tests a werf layout: werf.yaml at the project root and a chart folder .helm that has no
 * Chart.yaml. ChartManager must take .helm as a chart named after werf.yaml's project, keys of
 * .helm/values.yaml must map to Values paths, werf.yaml must be inspected, and paths under
 * Values.werf must resolve to definitions inside werf.yaml.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.model.HelmResolver
import com.intellij.kubernetes.helm.model.ObjectPath
import com.intellij.kubernetes.helm.model.PathInChart
import com.intellij.kubernetes.helm.references.HelmValueReference
import com.intellij.openapi.components.service
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import standin.host.HostRunner

class WerfChartTest {
  @Test
  fun `a werf project's helm folder is a chart, werf yaml is checked and its image names resolve`() {
    val werfYaml = "project: shop\nconfigVersion: 1\nfoo: 1\n---\nimage: backend\ndockerfile: Dockerfile\n"
    val files = mapOf("werf.yaml" to werfYaml, ".helm/values.yaml" to "replicas: 2\n",
                      ".helm/templates/deployment.yaml" to "kind: Deployment\n")
    withChart(files) { project, folder ->
      fun psi(path: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(path))!!)!!
      val chart = project.service<ChartManager>().findChartByBaseDir(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(".helm"))!!)!!
      // The name comes from project: shop in werf.yaml.
      assertEquals("shop" to "werf", chart.name to chart.type)
      val replicas = PsiTreeUtil.findChildrenOfType(psi(".helm/values.yaml"), YAMLKeyValue::class.java).single()
      assertEquals(PathInChart(ObjectPath.ROOT.append("Values", "replicas"), chart), HelmResolver.getInstance(project).getPathInChartByDefinitionElement(replicas))

      assertEquals(listOf("HelmChartUnknownKeys\twerf.yaml:3\t(31,34)\tKey 'foo' is not expected here"), printed { HostRunner.open(project, "werf.yaml") })

      val image = PsiTreeUtil.getParentOfType(psi("werf.yaml").findElementAt(werfYaml.indexOf("backend")), YAMLScalar::class.java)!!
      for (path in listOf("image", "tag")) {
        // Values.werf.image.backend and Values.werf.tag.backend both lead to the image scalar in
        // werf.yaml's second document.
        val target = HelmResolver.getInstance(project).getResolveTarget(PathInChart(ObjectPath.ROOT.append("Values", "werf", path, "backend"), chart))
        assertEquals(listOf(image), target.resolveEffectiveObjects().flatMap { it.definitionElements })
      }
      // The image scalar carries exactly one reference, and its target resolves back into
      // werf.yaml.
      val selfReference = ReferenceProvidersRegistry.getReferencesFromProviders(image).single() as HelmValueReference
      assertEquals(listOf("werf.yaml"), selfReference.resolveTarget.resolveEffectiveObjects().flatMap { it.definitionElements }.map { it.getVfsFile()!!.name })
      // Values.werf.name resolves to the project value shop.
      assertEquals(listOf("shop"), HelmResolver.getInstance(project).getResolveTarget(PathInChart(ObjectPath.ROOT.append("Values", "werf", "name"), chart))
        .resolveEffectiveObjects().flatMap { it.definitionElements }.map { it.text })
    }
  }
}
