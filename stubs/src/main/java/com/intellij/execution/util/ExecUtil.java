/* Stand-in for the IDE host: runs command lines to their end, and wraps one to run as root. */
package com.intellij.execution.util;

import com.intellij.execution.configurations.GeneralCommandLine;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class ExecUtil {
  private ExecUtil() { }

  /** The command line run through sudo, which reads the password from the process input and
      writes [prompt] to stderr when it asks for one. */
  public static @NotNull GeneralCommandLine sudoCommand(@NotNull GeneralCommandLine commandLine, @NotNull String prompt) {
    if ("root".equals(System.getProperty("user.name"))) return commandLine;
    List<String> command = new ArrayList<>(List.of("sudo", "-S", "-p", prompt + ": ", "--"));
    command.addAll(commandLine.getCommandLineList(null));
    GeneralCommandLine sudo = new GeneralCommandLine(command)
      .withEnvironment(commandLine.getEnvironment())
      .withParentEnvironmentType(commandLine.getParentEnvironmentType())
      .withWorkDirectory(commandLine.getWorkDirectory())
      .withInput(commandLine.getInputFile())
      .withCharset(commandLine.getCharset())
      .withRedirectErrorStream(commandLine.isRedirectErrorStream());
    return sudo;
  }

  public static @NotNull GeneralCommandLine sudoCommand(@NotNull GeneralCommandLine commandLine) {
    return sudoCommand(commandLine, "Password");
  }
}
