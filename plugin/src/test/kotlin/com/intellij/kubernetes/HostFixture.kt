package com.intellij.kubernetes

import com.intellij.openapi.util.Disposer
import standin.host.HostApplication
import java.nio.file.Files
import java.nio.file.Path

/** Starts the host on plugin.xml with its settings in [configDirectory], runs [block], and disposes it. */
fun <T> withHost(configDirectory: Path = Files.createTempDirectory("config"), block: (HostApplication) -> T): T {
  val application = HostApplication.start(configDirectory)
  try {
    return block(application)
  }
  finally {
    Disposer.dispose(application)
  }
}
