/*
 * Scans the Kotlin sources under all-src for literal bundle keys and checks that
 * KubernetesBundle's resource bundle holds each one.
 */
package com.intellij.kubernetes.i18n

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Paths
import java.util.ResourceBundle
import kotlin.io.path.extension
import kotlin.io.path.readText

class KubernetesBundleTest {
  /**
   * Captures the first argument when it is a plain string literal, so keys built with $ are
   * skipped; the lookbehind keeps member calls such as other.message( out of the bare message
   * match.
   */
  private val call = Regex("""(?:KubernetesBundle\.(?:message|messagePointer|getText)|(?<![.\w])message|(?<![.\w])messagePointer)\(\s*"([^"$]+)"""")

  @Test
  fun `every key that a built file names has a text`() {
    val sources = Paths.get("all-src")
    // The path is resolved against the working directory.
    assertTrue(Files.isDirectory(sources), "run from plugin/target")
    val bundle = ResourceBundle.getBundle(KubernetesBundle.BUNDLE)
    // Collects each unknown key with the file that names it, so a failure shows where to look.
    val missing = Files.walk(sources).use { paths ->
      paths.filter { it.extension == "kt" }.toList()
        .filter { it.readText().contains("KubernetesBundle") }
        .flatMap { file -> call.findAll(file.readText()).map { it.groupValues[1] to file.fileName }.toList() }
        .filterNot { (key, _) -> bundle.containsKey(key) }
    }
    assertEquals(emptyList<Any>(), missing)
  }

}
