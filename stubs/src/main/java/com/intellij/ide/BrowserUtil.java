/* Stand-in for the IDE host: "opens" a URL. No browser is started; the URL is recorded and printed. */
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BrowserUtil {
  private static final List<String> OPENED = new CopyOnWriteArrayList<>();

  private BrowserUtil() { }

  public static void browse(@NotNull String url) {
    OPENED.add(url);
    System.out.println("[browser] " + url);
  }

  public static void browse(@NotNull URI uri) { browse(uri.toString()); }

  public static void browse(@NotNull File file) { browse(file.toURI()); }

  public static void browse(@NotNull Path path) { browse(path.toUri()); }

  public static void open(@NotNull String url) { browse(url); }
}
