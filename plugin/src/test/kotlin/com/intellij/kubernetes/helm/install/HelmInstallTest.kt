package com.intellij.kubernetes.helm.install

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.ui.HelmConsoleManager
import com.intellij.kubernetes.withHost
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.host.HostProject
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest

/**
 * Job: install helm. A helm run that cannot start offers the install in its notification; the install downloads the
 * release archive (from a local mirror of the download site: there is no network here), checks it against the published
 * checksum, takes the helm binary out of it and keeps its path in the Helm path setting.
 */
class HelmInstallTest {
  @AfterEach
  fun dropMirror() {
    System.clearProperty("standin.download.mirror")
    System.clearProperty("idea.system.path")
  }

  @Test
  fun `the install offered after a failed helm run installs helm from the release archive, which the next run uses`() = withInstall({ it }) { project, chart, _ ->
    lint(project, chart)
    val console = (HelmConsoleManager.getInstance(project).getHelmConsole() as ConsoleViewImpl).text
    assertTrue(console.contains("installed helm: lint"), console)
  }

  @Test
  fun `an archive whose checksum does not match installs nothing`() = withInstall({ "not the archive".toByteArray() }) { _, _, installed ->
    assertEquals(null, installed)
  }

  /** Fails a helm run, performs the install its notification offers against a mirror whose checksum file holds the
   *  SHA-256 of [checksumOf] the archive, and hands on the project, the chart file and the Helm path set (or null). */
  private fun withInstall(checksumOf: (ByteArray) -> ByteArray, block: (HostProject, Path, String?) -> Unit) {
    val mirror = Files.createTempDirectory("mirror")
    Files.writeString(mirror.resolve("helm-latest-version"), "v3.14.0\n")
    val script = "#!/bin/sh\necho \"installed helm: $1\"\n".toByteArray()
    for (arch in listOf("amd64", "arm64")) {
      val name = "helm-v3.14.0-linux-$arch.tar.gz"
      TarArchiveOutputStream(GzipCompressorOutputStream(Files.newOutputStream(mirror.resolve(name)))).use { tar ->
        tar.putArchiveEntry(TarArchiveEntry("linux-$arch/helm").apply { size = script.size.toLong(); mode = "755".toInt(8) })
        tar.write(script)
        tar.closeArchiveEntry()
      }
      val digest = MessageDigest.getInstance("SHA-256").digest(checksumOf(Files.readAllBytes(mirror.resolve(name)))).joinToString("") { "%02x".format(it) }
      Files.writeString(mirror.resolve("$name.sha256sum"), "$digest  $name\n")
    }
    System.setProperty("standin.download.mirror", "https://get.helm.sh/=${mirror.toUri()}")
    val folder = Files.createTempDirectory("project")
    // a system folder of its own, where the binary is installed
    System.setProperty("idea.system.path", folder.resolve("system").toString())
    val chart = Files.createDirectories(folder.resolve("web")).resolve("Chart.yaml")
    Files.writeString(chart, "apiVersion: v2\nname: web\nversion: 0.1.0\n")
    withHost { application ->
      val project = application.openProject(folder)
      val settings = KubernetesApiGlobalSettings.getInstance()
      settings.helmPathString = folder.resolve("no-helm").toString()
      val shown = Notifications.Bus.getShown().size
      lint(project, chart)
      val install = Notifications.Bus.getShown().drop(shown).flatMap { it.actions }.single { it is HelmInstallAction }
      install.actionPerformed(AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null,
                                                                  SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).build()))
      // The download runs on a pooled thread: the setting changes when it has succeeded.
      project.application.awaitPooledTasks()
      block(project, chart, settings.helmPathString.takeIf { it != folder.resolve("no-helm").toString() })
    }
  }

  private fun lint(project: HostProject, chart: Path) {
    val file = LocalFileSystem.getInstance().refreshAndFindFileByPath(chart.toString())!!
    val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.VIRTUAL_FILE, file)
      .add(CommonDataKeys.PSI_FILE, PsiManager.getInstance(project).findFile(file)).build()
    ActionManager.getInstance().getAction("Kubernetes.HelmLint").actionPerformed(AnActionEvent.createFromDataContext(ActionPlaces.UNKNOWN, null, context))
    project.application.awaitPooledTasks()
  }
}
