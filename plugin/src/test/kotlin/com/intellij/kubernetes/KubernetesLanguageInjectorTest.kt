/*
 * Runs the injector on each YAML scalar of a kustomization whose patchesStrategicMerge lists a
 * file name and an inline block, recording what would be injected through a stub registrar. For
 * each scalar, the injected language id is followed by the injected ranges of its host, all joined
 * into one string. An empty string means nothing was injected.
 */
package com.intellij.kubernetes

import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

/** Job: inline Kustomize patches. Begins behind the licence check, with the model the provider would load handed to the project. */
class KubernetesLanguageInjectorTest {
  @Test
  fun `an inline strategic merge patch gets YAML injected, a patch file name does not`() {
    val folder = Files.createTempDirectory("project")
    Files.writeString(folder.resolve("kustomization.yaml"),
                      "patchesStrategicMerge:\n  - patch.yaml\n  - |\n    kind: Deployment\n    metadata:\n      name: web\n")
    val injections = withHost { application ->
      val project = application.openProject(folder)
      useLoadedModel(project)
      val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(folder.resolve("kustomization.yaml"))!!) as YAMLFile
      // Yields one string per scalar in document order; here that means the two list items, since
      // the keys are not scalars.
      PsiTreeUtil.findChildrenOfType(file, YAMLScalar::class.java).map { scalar ->
        val injected = mutableListOf<String>()
        KubernetesLanguageInjector().getLanguagesToInject(object : MultiHostRegistrar {
          // Returns the registrar itself, as the interface's chained calls expect.
          override fun startInjecting(language: Language) = also { injected += language.id }
          override fun addPlace(prefix: String?, suffix: String?, host: PsiLanguageInjectionHost, rangeInsideHost: TextRange) =
            also { injected += rangeInsideHost.substring(host.text) }
          override fun doneInjecting() {}
        }, scalar)
        injected.joinToString("")
      }
    }
    // The file name gets nothing, while the block gets the language id yaml followed by its patch
    // text.
    assertEquals(listOf("", "yamlkind: Deployment\nmetadata:\n  name: web"), injections)
  }
}
