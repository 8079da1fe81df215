package com.intellij.kubernetes.wsl

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

/**
 * The path of an executable that the plug-in runs (kubectl, helm, telepresence): either a native
 * one, or one inside a WSL distribution, given as `\\wsl$\<distribution>\<path>` or
 * `\\wsl.localhost\<distribution>\<path>`, which runs through `wsl.exe`.
 */
sealed class WslOrNativePath(val path: String) {
  /** What the command line starts. */
  abstract fun toCommandPath(): String

  /** Lets [commandLine] run this executable where it lives. */
  abstract fun patchCommand(commandLine: GeneralCommandLine, project: Project?)

  override fun toString(): String = path

  companion object {
    private val WSL_UNC = Regex("""^\\\\wsl(?:\$|\.localhost)\\([^\\]+)(\\.*)$""")

    fun create(path: String): WslOrNativePath =
      WSL_UNC.matchEntire(path)?.let { MyWslPath(it.groupValues[1], it.groupValues[2].replace('\\', '/')) } ?: Native(path)
  }
}

class Native(path: String) : WslOrNativePath(path) {
  override fun toCommandPath(): String = path

  override fun patchCommand(commandLine: GeneralCommandLine, project: Project?) {}
}

/** An executable at the Linux path [path] of the WSL distribution [distribution]. */
class MyWslPath(val distribution: String, path: String) : WslOrNativePath(path) {
  override fun toCommandPath(): String = "wsl.exe"

  override fun patchCommand(commandLine: GeneralCommandLine, project: Project?) {
    commandLine.withExePath("wsl.exe")
    commandLine.parameters.addAll(0, listOf("--distribution", distribution, "--exec", path))
  }
}

/** The path under which the executable [this] sees the local file [path]. */
fun WslOrNativePath.getPathForFile(path: String): String = when (this) {
  is Native -> path
  is MyWslPath -> Regex("""^([A-Za-z]):[\\/](.*)$""").matchEntire(path)
                    ?.let { "/mnt/${it.groupValues[1].lowercase()}/${it.groupValues[2].replace('\\', '/')}" }
                  ?: path.replace('\\', '/')
}

@JvmName("getPathForFilePath")
fun getPathForFile(exePath: WslOrNativePath, path: String): String = exePath.getPathForFile(path)

fun getPathForFile(exePath: WslOrNativePath, path: Path): String = exePath.getPathForFile(path.toString())

fun getPathForFile(exePath: WslOrNativePath, file: VirtualFile): String = exePath.getPathForFile(file.path)

/** A command line that runs this executable with [parameters]. */
fun WslOrNativePath.toGeneralCommandLine(parameters: List<String>): GeneralCommandLine =
  GeneralCommandLine(listOf(toCommandPath()) + parameters).also { patchCommand(it, null) }
