/* Stand-in for the IDE host: file helpers. */
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class FileUtil extends FileUtilRt {
  /** The path of [targetPath] relative to [basePath], with [separator]; null when there is none. */
  public static @Nullable String getRelativePath(@NotNull String basePath, @NotNull String targetPath, char separator) {
    try {
      Path base = Paths.get(toSystemDependentName(basePath)).normalize();
      Path target = Paths.get(toSystemDependentName(targetPath)).normalize();
      if (base.isAbsolute() != target.isAbsolute()) return null;
      if (base.getRoot() != null && !base.getRoot().equals(target.getRoot())) return null;
      String relative = base.relativize(target).toString();
      return relative.replace(File.separatorChar, separator);
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }
  public static @Nullable String getRelativePath(@NotNull File base, @NotNull File file) { return getRelativePath(base.getPath(), file.getPath(), File.separatorChar); }

  public static void delete(@NotNull Path path) throws IOException {
    if (Files.isDirectory(path) && !Files.isSymbolicLink(path)) {
      try (var children = Files.list(path)) {
        for (Path child : (Iterable<Path>)children::iterator) delete(child);
      }
    }
    Files.deleteIfExists(path);
  }

  public static void writeToFile(@NotNull File file, @NotNull String text) throws IOException { writeToFile(file, text.getBytes(StandardCharsets.UTF_8)); }
  public static void writeToFile(@NotNull File file, @NotNull String text, boolean append) throws IOException { writeToFile(file, text.getBytes(StandardCharsets.UTF_8), append); }
  public static void writeToFile(@NotNull File file, @NotNull String text, @NotNull Charset charset) throws IOException { writeToFile(file, text.getBytes(charset)); }
  public static void writeToFile(@NotNull File file, byte @NotNull [] bytes) throws IOException { writeToFile(file, bytes, false); }
  public static void writeToFile(@NotNull File file, byte @NotNull [] bytes, boolean append) throws IOException {
    createParentDirs(file);
    try (OutputStream out = new FileOutputStream(file, append)) {
      out.write(bytes);
    }
  }

  public static @NotNull List<String> loadLines(@NotNull BufferedReader reader) throws IOException {
    List<String> lines = new ArrayList<>();
    String line;
    while ((line = reader.readLine()) != null) lines.add(line);
    return lines;
  }
  public static @NotNull List<String> loadLines(@NotNull File file) throws IOException { return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8); }
  public static @NotNull List<String> loadLines(@NotNull String path) throws IOException { return loadLines(new File(path)); }

  public static @NotNull String loadTextAndClose(@NotNull Reader reader) throws IOException {
    try (Reader r = reader) {
      StringBuilder sb = new StringBuilder();
      char[] buffer = new char[8192];
      int n;
      while ((n = r.read(buffer)) >= 0) sb.append(buffer, 0, n);
      return sb.toString();
    }
  }
  public static @NotNull String loadTextAndClose(@NotNull InputStream stream) throws IOException { return loadTextAndClose(new InputStreamReader(stream, StandardCharsets.UTF_8)); }
  public static byte @NotNull [] loadBytes(@NotNull InputStream stream) throws IOException { return stream.readAllBytes(); }

  public static byte @NotNull [] loadBytes(@NotNull InputStream stream, int length) throws IOException { return stream.readNBytes(length); }
  public static byte @NotNull [] loadFileBytes(@NotNull File file) throws IOException { return Files.readAllBytes(file.toPath()); }

  public static @NotNull String toCanonicalPath(@Nullable String path) {
    // A null path gives an empty string in this stub, unlike the IDE's FileUtil, whose
    // toCanonicalPath returns null for a null path.
    if (path == null || path.isEmpty()) return path == null ? "" : path;
    String normalized = Paths.get(path.replace('\\', '/')).normalize().toString().replace('\\', '/');
    return normalized.isEmpty() ? "." : normalized;
  }
  public static @NotNull String toCanonicalPath(@Nullable String path, char separatorChar) { return toCanonicalPath(path); }

  public static void rename(@NotNull File source, @NotNull File target) throws IOException {
    Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
  public static void copy(@NotNull File from, @NotNull File to) throws IOException {
    createParentDirs(to);
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
  public static void copy(@NotNull InputStream in, @NotNull OutputStream out) throws IOException { in.transferTo(out); }
  public static void copyDir(@NotNull File from, @NotNull File to) throws IOException {
    createDirectory(to);
    File[] children = from.listFiles();
    if (children == null) return;
    for (File child : children) {
      File target = new File(to, child.getName());
      if (child.isDirectory()) copyDir(child, target); else copy(child, target);
    }
  }
  public static boolean isAncestor(@NotNull String ancestor, @NotNull String file, boolean strict) {
    String a = toCanonicalPath(ancestor);
    String f = toCanonicalPath(file);
    if (f.equals(a)) return !strict;
    return f.startsWith(a.endsWith("/") ? a : a + "/");
  }
  public static boolean isAncestor(@NotNull File ancestor, @NotNull File file, boolean strict) { return isAncestor(ancestor.getPath(), file.getPath(), strict); }
  public static @NotNull String getNameWithoutExtension(@NotNull File file) { return getNameWithoutExtension(file.getName()); }
  public static @NotNull String sanitizeFileName(@NotNull String name) { return name.replaceAll("[^A-Za-z0-9._-]", "_"); }
  public static boolean exists(@Nullable String path) { return path != null && new File(path).exists(); }
}
