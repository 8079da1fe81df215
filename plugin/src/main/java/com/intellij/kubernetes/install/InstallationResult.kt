package com.intellij.kubernetes.install

import java.nio.file.Path
import java.util.function.Supplier

/**
 * The outcome of a [BinaryInstaller] run, handed to its result handler.
 */
sealed class InstallationResult

/**
 * The binary was downloaded, checked and made executable at [binary].
 */
class SuccessfulInstallation(val binary: Path) : InstallationResult()

/**
 * The installation failed; [errorMsg] gives the reason to show.
 */
class FailedInstallation(val errorMsg: Supplier<String>, val cause: Throwable? = null) : InstallationResult()
