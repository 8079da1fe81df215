/* Stand-in for the IDE host: a command line (program, arguments, environment, folder, input) that
   really starts a process through java.lang.ProcessBuilder. */
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.*;

public class GeneralCommandLine extends UserDataHolderBase {
  public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

  private String exePath;
  private final List<String> parameters = new ArrayList<>();
  private final Map<String, String> environment = new LinkedHashMap<>();
  private ParentEnvironmentType parentEnvironmentType = ParentEnvironmentType.CONSOLE;
  private File workDirectory;
  private File inputFile;
  private Charset charset = Charset.defaultCharset();
  private boolean redirectErrorStream;

  public GeneralCommandLine() { }

  public GeneralCommandLine(@NotNull String... command) { this(Arrays.asList(command)); }

  public GeneralCommandLine(@NotNull List<String> command) {
    if (!command.isEmpty()) {
      exePath = command.get(0);
      parameters.addAll(command.subList(1, command.size()));
    }
  }

  public @NotNull String getExePath() { return exePath == null ? "" : exePath; }
  public void setExePath(@NotNull String exePath) { this.exePath = exePath.trim(); }
  public @NotNull GeneralCommandLine withExePath(@NotNull String exePath) { setExePath(exePath); return this; }

  public @NotNull List<String> getParameters() { return parameters; }
  public @NotNull GeneralCommandLine withParameters(@NotNull String... parameters) { return addParameters(parameters); }
  public @NotNull GeneralCommandLine withParameters(@NotNull List<String> parameters) { return addParameters(parameters); }
  public void addParameter(@NotNull String parameter) { parameters.add(parameter); }
  public @NotNull GeneralCommandLine addParameters(@NotNull String... parameters) { return addParameters(Arrays.asList(parameters)); }
  public @NotNull GeneralCommandLine addParameters(@NotNull List<String> parameters) { this.parameters.addAll(parameters); return this; }

  /** The environment added to (or, with ParentEnvironmentType.NONE, replacing) the parent's; mutable. */
  public @NotNull Map<String, String> getEnvironment() { return environment; }
  public @NotNull GeneralCommandLine withEnvironment(@Nullable Map<String, String> environment) {
    if (environment != null) this.environment.putAll(environment);
    return this;
  }
  public @NotNull GeneralCommandLine withEnvironment(@NotNull String key, @NotNull String value) { environment.put(key, value); return this; }

  public @NotNull ParentEnvironmentType getParentEnvironmentType() { return parentEnvironmentType; }
  public @NotNull GeneralCommandLine withParentEnvironmentType(@NotNull ParentEnvironmentType type) { parentEnvironmentType = type; return this; }
  public boolean isPassParentEnvironment() { return parentEnvironmentType != ParentEnvironmentType.NONE; }

  /** The environment the process gets: the parent's (unless NONE) with this command line's on top. */
  public @NotNull Map<String, String> getEffectiveEnvironment() {
    Map<String, String> result = new LinkedHashMap<>();
    // CONSOLE and SYSTEM both take System.getenv() in this stub; in the host, CONSOLE takes the
    // environment it loads from the user's shell, which on macOS can hold more than the IDE
    // process's own.
    if (isPassParentEnvironment()) result.putAll(System.getenv());
    result.putAll(environment);
    return result;
  }

  public @Nullable File getWorkDirectory() { return workDirectory; }
  public void setWorkDirectory(@Nullable String path) { workDirectory = path == null ? null : new File(path); }
  public void setWorkDirectory(@Nullable File directory) { workDirectory = directory; }
  public @NotNull GeneralCommandLine withWorkDirectory(@Nullable String path) { setWorkDirectory(path); return this; }
  public @NotNull GeneralCommandLine withWorkDirectory(@Nullable File directory) { setWorkDirectory(directory); return this; }

  public @Nullable File getInputFile() { return inputFile; }
  public @NotNull GeneralCommandLine withInput(@Nullable File file) { inputFile = file; return this; }

  public @NotNull Charset getCharset() { return charset; }
  public void setCharset(@NotNull Charset charset) { this.charset = charset; }
  public @NotNull GeneralCommandLine withCharset(@NotNull Charset charset) { setCharset(charset); return this; }

  public boolean isRedirectErrorStream() { return redirectErrorStream; }
  public void setRedirectErrorStream(boolean redirect) { redirectErrorStream = redirect; }
  public @NotNull GeneralCommandLine withRedirectErrorStream(boolean redirect) { setRedirectErrorStream(redirect); return this; }

  /** The program and its arguments, the program named [exeName] when that is given. */
  public @NotNull List<String> getCommandLineList(@Nullable String exeName) {
    // Arguments reach ProcessBuilder exactly as given in this stub; the host runs them through its
    // own command-line conversion, which on Windows escapes and wraps arguments first.
    List<String> result = new ArrayList<>();
    result.add(exeName != null ? exeName : getExePath());
    result.addAll(parameters);
    return result;
  }

  public @NotNull String getCommandLineString() { return getCommandLineString(null); }

  public @NotNull String getCommandLineString(@Nullable String exeName) {
    StringBuilder sb = new StringBuilder();
    for (String part : getCommandLineList(exeName)) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(quote(part));
    }
    return sb.toString();
  }

  private static String quote(String s) {
    if (s.isEmpty()) return "\"\"";
    boolean plain = true;
    for (char c : s.toCharArray()) {
      if (Character.isWhitespace(c) || c == '"' || c == '\'') { plain = false; break; }
    }
    return plain ? s : '"' + s.replace("\"", "\\\"") + '"';
  }

  public @NotNull ProcessBuilder toProcessBuilder() {
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    builder.environment().clear();
    builder.environment().putAll(getEffectiveEnvironment());
    if (workDirectory != null) builder.directory(workDirectory);
    if (inputFile != null) builder.redirectInput(inputFile);
    builder.redirectErrorStream(redirectErrorStream);
    return builder;
  }

  /** Starts the process; a program that cannot be started gives a ProcessNotCreatedException. */
  public @NotNull Process createProcess() throws ExecutionException {
    if (exePath == null || exePath.isEmpty()) throw new ProcessNotCreatedException("Executable is not specified", this);
    if (workDirectory != null && !workDirectory.isDirectory()) {
      throw new ProcessNotCreatedException("Cannot start process, the working directory '" + workDirectory + "' does not exist", this);
    }
    try {
      return startProcess(toProcessBuilder());
    }
    catch (IOException e) {
      throw new ProcessNotCreatedException(e.getMessage(), e, this);
    }
  }

  protected @NotNull Process startProcess(@NotNull ProcessBuilder builder) throws IOException { return builder.start(); }

  @Override
  public String toString() { return getCommandLineString(); }
}
