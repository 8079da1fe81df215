/* Stand-in for the IDE host: makes Url values. */
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

public final class Urls {
  private Urls() { }

  /** Parses [url]; a text without a scheme is a local path when [asLocalIfNoScheme], else null. */
  public static @Nullable Url parse(@NotNull String url, boolean asLocalIfNoScheme) {
    if (url.isEmpty()) return null;
    int schemeEnd = url.indexOf("://");
    if (schemeEnd <= 0) {
      if (url.startsWith("file:")) return new UrlImpl("file", null, url.substring(5), null);
      return asLocalIfNoScheme ? new UrlImpl(null, null, url.replace('\\', '/'), null) : null;
    }
    return parseEncoded(url);
  }

  public static @Nullable Url parseEncoded(@NotNull String url) {
    try {
      URI uri = new URI(url);
      if (uri.getScheme() == null) return new UrlImpl(null, null, url, null);
      return new UrlImpl(uri.getScheme(), uri.getRawAuthority(), uri.getRawPath() == null ? "" : uri.getRawPath(), uri.getRawQuery() == null ? null : "?" + uri.getRawQuery());
    }
    catch (URISyntaxException e) {
      return null;
    }
  }

  private static final class UrlImpl implements Url {
    private final String scheme;
    private final String authority;
    private final String path;
    private final String parameters;

    UrlImpl(String scheme, String authority, String path, String parameters) {
      this.scheme = scheme;
      this.authority = authority;
      this.path = path;
      this.parameters = parameters;
    }

    @Override public @NotNull String getPath() { return path; }
    @Override public boolean isInLocalFileSystem() { return scheme == null || "file".equals(scheme); }
    @Override public @NotNull String toExternalForm() {
      if (scheme == null) return path;
      StringBuilder sb = new StringBuilder(scheme).append("://");
      if (authority != null) sb.append(authority);
      sb.append(path);
      if (parameters != null) sb.append(parameters);
      return sb.toString();
    }
    @Override public @Nullable String getScheme() { return scheme; }
    @Override public @Nullable String getAuthority() { return authority; }
    @Override public @Nullable String getParameters() { return parameters; }
    @Override public @NotNull Url resolve(@NotNull String subPath) {
      String joined = path.endsWith("/") ? path + subPath : path + "/" + subPath;
      return new UrlImpl(scheme, authority, joined, null);
    }
    @Override public boolean equals(Object o) { return o instanceof UrlImpl && toExternalForm().equals(((UrlImpl)o).toExternalForm()); }
    @Override public int hashCode() { return Objects.hash(toExternalForm()); }
    @Override public String toString() { return toExternalForm(); }
  }
}
