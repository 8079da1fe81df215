package com.intellij.kubernetes

import org.junit.jupiter.api.Assertions.assertEquals
import standin.cluster.StandInCluster
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/**
 * Starts the stand-in cluster with its kubeconfig in a new folder, creates the objects of [manifest] (YAML; none when
 * blank) with `kubectl create -f`, runs [block] with the kubeconfig and the cluster, and stops the cluster.
 */
fun <T> withStandInCluster(manifest: String = "", block: (Path, StandInCluster) -> T): T {
  val folder = Files.createTempDirectory("kube")
  val kubeconfig = folder.resolve("standin.yaml")
  val cluster = StandInCluster.start(kubeconfig)
  try {
    if (manifest.isNotBlank()) {
      val file = Files.writeString(folder.resolve("objects.yaml"), manifest)
      val created = ProcessBuilder("kubectl", "--kubeconfig", kubeconfig.toString(), "create", "-f", file.toString())
        .inheritIO().start().also { it.waitFor(60, TimeUnit.SECONDS) }.exitValue()
      assertEquals(0, created)
    }
    return block(kubeconfig, cluster)
  }
  finally {
    cluster.close()
  }
}
