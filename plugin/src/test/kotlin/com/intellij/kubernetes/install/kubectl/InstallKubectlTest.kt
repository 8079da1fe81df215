package com.intellij.kubernetes.install.kubectl

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.withHost
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.security.MessageDigest

/**
 * Job: install kubectl. The registered action downloads the stable version's binary (from a local mirror of the download
 * site: there is no network here), checks it against the published checksum, installs it in the host's system folder and
 * keeps its path in the kubectl setting.
 */
class InstallKubectlTest {
  private val system = Files.createTempDirectory("system")
  private val binary = system.resolve("kubernetes/bin/kubectl")

  @BeforeEach
  fun useSystemFolder() {
    System.setProperty("idea.system.path", system.toString())
  }

  @AfterEach
  fun dropMirror() {
    System.clearProperty("standin.download.mirror")
    System.clearProperty("idea.system.path")
  }

  @Test
  fun `the install action downloads kubectl, checks it and sets the kubectl path`() {
    assertEquals(binary.toString(), install(checksumOf = { it }))
    assertEquals("#!/bin/sh\necho kubectl\n", Files.readString(binary))
    assertTrue(Files.isExecutable(binary))
  }

  @Test
  fun `a binary whose checksum does not match is not installed`() {
    assertNull(install(checksumOf = { "not the binary" }))
    assertFalse(Files.exists(binary))
  }

  /** Runs the install action against a mirror whose checksum files hold the SHA-256 of [checksumOf] the binary; the path set, or null. */
  private fun install(checksumOf: (String) -> String): String? {
    val mirror = Files.createTempDirectory("mirror")
    val release = Files.createDirectories(mirror.resolve("release"))
    Files.writeString(release.resolve("stable.txt"), "v1.32.0")
    val binary = "#!/bin/sh\necho kubectl\n"
    val digest = MessageDigest.getInstance("SHA-256").digest(checksumOf(binary).toByteArray()).joinToString("") { "%02x".format(it) }
    for (arch in listOf("amd64", "arm64")) {
      val folder = Files.createDirectories(release.resolve("v1.32.0/bin/linux/$arch"))
      Files.writeString(folder.resolve("kubectl"), binary)
      Files.writeString(folder.resolve("kubectl.sha256"), digest)
    }
    System.setProperty("standin.download.mirror", "https://dl.k8s.io/=${mirror.toUri()}")
    return withHost { application ->
      val project = application.openProject(Files.createTempDirectory("project"))
      val settings = KubernetesApiGlobalSettings.getInstance()
      val before = settings.kubectlPathString
      val event = AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null,
                                                      SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).build())
      ActionManager.getInstance().getAction("Kubernetes.InstallKubectl").actionPerformed(event)
      // The download runs on a pooled thread: the setting changes when it has succeeded.
      repeat(50) { if (settings.kubectlPathString == before) Thread.sleep(100) }
      settings.kubectlPathString.takeIf { it != before }
    }
  }
}
