package com.intellij.kubernetes.api

import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.project.Project
import java.nio.file.Path

class FlowProcessBuilder(val project: Project, val exePath: WslOrNativePath) {
  var emptyInputPath: Path? = null
  var pty: Boolean = false
  var sudo: Boolean = false
  /**
   * The parameters of the command, in the order they were added.
   */
  val parameters: MutableList<String> = mutableListOf()
  val environment: MutableMap<String, String> = mutableMapOf()
  var title: String? = null
  var withProgress: Boolean = false
  var disableProcessInput: Boolean = false

  fun addParameter(parameter: String) {
    parameters.add(parameter)
  }

  fun addParameters(vararg parameter: String) {
    // Arguments keep their given order and are appended after everything added earlier.
    parameters.addAll(parameter)
  }

  fun withEnvironment(name: String, value: String) {
    environment[name] = value
  }
}
