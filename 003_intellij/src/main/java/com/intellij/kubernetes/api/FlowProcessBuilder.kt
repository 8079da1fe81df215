package com.intellij.kubernetes.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.project.Project
import java.nio.file.Path

class FlowProcessBuilder(val project: Project, val exePath: WslOrNativePath) {
  var emptyInputPath: Path? = null
  var pty: Boolean = false
  var sudo: Boolean = false
  /**
   * This lambda runs with a command line as its receiver.
   */
  var commandLineBuilder: GeneralCommandLine.() -> Unit = {}
  var title: String? = null
  var withProgress: Boolean = false

  fun addParameter(parameter: String) {
    val prevBuilder = commandLineBuilder
    // Each call wraps the previous builder, so parameters are applied in the order they were
    // added.
    commandLineBuilder = { prevBuilder(); addParameter(parameter) }
  }

  fun addParameters(vararg parameter: String) {
    val prevBuilder = commandLineBuilder
    // Arguments keep their given order and are appended after everything added earlier.
    commandLineBuilder = { prevBuilder(); addParameters(*parameter) }
  }
}
