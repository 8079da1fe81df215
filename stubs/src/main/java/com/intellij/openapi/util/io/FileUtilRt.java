/* Stand-in for the IDE host: file name and file helpers. */
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtilRt {
  public static @NotNull String getExtension(@NotNull CharSequence fileName) { return getExtension(fileName.toString()); }

  public static @NotNull String getExtension(@NotNull String fileName) {
    int dot = fileName.lastIndexOf('.');
    int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    return dot > slash && dot >= 0 ? fileName.substring(dot + 1) : "";
  }
  public static @NotNull String getNameWithoutExtension(@NotNull CharSequence name) { return getNameWithoutExtension(name.toString()); }

  public static @NotNull String getNameWithoutExtension(@NotNull String name) {
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }
  public static @NotNull String toSystemIndependentName(@NotNull String path) { return path.replace('\\', '/'); }
  public static @NotNull String toSystemDependentName(@NotNull String path) { return path.replace('/', File.separatorChar).replace('\\', File.separatorChar); }
  public static @NotNull String loadFile(@NotNull File file) throws IOException { return loadFile(file, StandardCharsets.UTF_8); }
  public static @NotNull String loadFile(@NotNull File file, @Nullable Charset charset) throws IOException {
    return Files.readString(file.toPath(), charset == null ? StandardCharsets.UTF_8 : charset);
  }
  public static @NotNull String loadFile(@NotNull File file, @Nullable String encoding) throws IOException {
    return loadFile(file, encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
  }
  public static boolean delete(@NotNull File file) {
    File[] children = file.listFiles();
    if (children != null && !Files.isSymbolicLink(file.toPath())) for (File child : children) delete(child);
    return file.delete() || !file.exists();
  }
  public static boolean createParentDirs(@NotNull File file) {
    File parent = file.getParentFile();
    return parent == null || parent.isDirectory() || parent.mkdirs();
  }
  public static boolean createDirectory(@NotNull File dir) { return dir.isDirectory() || dir.mkdirs(); }
  public static @NotNull File createTempFile(@NotNull String prefix, @Nullable String suffix) throws IOException { return File.createTempFile(prefix, suffix); }
  /**
   * Here the suffix is joined onto the prefix, so the random part of the name comes after both,
   * unlike the IDE's FileUtilRt, which puts the suffix after the random part.
   */
  public static @NotNull File createTempDirectory(@NotNull String prefix, @Nullable String suffix) throws IOException { return Files.createTempDirectory(prefix + (suffix == null ? "" : suffix)).toFile(); }
}
