/* Stand-in for the IDE host: finds the parser of a driver that reads a JDBC URL and the hosts and ports in it. */
package com.intellij.database.dataSource.url;

import com.intellij.openapi.util.Ref;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class JdbcUrlParserUtil {
  /** A host and port found in a URL. */
  public record HostPort(@Nullable String host, @Nullable String port) { }

  private JdbcUrlParserUtil() { }

  /** The hosts and ports of [url]; [parserRef] gets the parser that read it (none when no parser reads it). */
  public static @NotNull List<HostPort> extractHostsPorts(@NotNull Collection<? extends JdbcUrlParser> parsers, @Nullable String url,
                                                          @NotNull Ref<JdbcUrlParser> parserRef) {
    List<HostPort> result = new ArrayList<>();
    if (url == null) return result;
    for (JdbcUrlParser parser : parsers) {
      if (parser.parse(url)) {
        parserRef.set(parser);
        for (int i = 0; parser.getParameter("host", i) != null || parser.getParameter("port", i) != null; i++) {
          result.add(new HostPort(parser.getParameter("host", i), parser.getParameter("port", i)));
        }
        return result;
      }
    }
    return result;
  }
}
