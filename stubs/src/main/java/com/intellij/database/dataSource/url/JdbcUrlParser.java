/* Stand-in for the IDE host: reads the parameters (host, port, database, ...) of a JDBC URL of one driver and
   writes the URL again with changed parameters. The URL form is a regular expression with named groups, e.g.
   jdbc:postgresql://(?<host>[^:/?]+)(?::(?<port>\d+))?/(?<database>[^?]*).* */
package com.intellij.database.dataSource.url;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcUrlParser {
  private static final Pattern GROUP_NAME = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");

  private final Pattern myPattern;
  private final Set<String> myParameterNames = new LinkedHashSet<>();
  private String myUrl;
  private final List<int[]> mySpans = new ArrayList<>();
  private final List<String> mySpanNames = new ArrayList<>();
  private final List<String> myValues = new ArrayList<>();

  public JdbcUrlParser(@NotNull String urlPattern) {
    myPattern = Pattern.compile(urlPattern);
    Matcher names = GROUP_NAME.matcher(urlPattern);
    while (names.find()) myParameterNames.add(names.group(1));
  }

  public @NotNull Set<String> getParameterNames() { return myParameterNames; }

  /** Reads [url]; false when it is not a URL of this form. */
  public boolean parse(@NotNull String url) {
    Matcher matcher = myPattern.matcher(url);
    if (!matcher.matches()) return false;
    myUrl = url;
    mySpans.clear();
    mySpanNames.clear();
    myValues.clear();
    for (String name : myParameterNames) {
      if (matcher.start(name) >= 0) {
        mySpans.add(new int[]{matcher.start(name), matcher.end(name)});
        mySpanNames.add(name);
        myValues.add(matcher.group(name));
      }
    }
    return true;
  }

  public @Nullable String getParameter(@NotNull String name, int index) {
    int found = find(name, index);
    return found < 0 ? null : myValues.get(found);
  }

  /** Sets the [index]th occurrence of parameter [name] (there is one of each here). */
  public void setParameter(@NotNull String name, int index, @NotNull String value) {
    int found = find(name, index);
    if (found >= 0) myValues.set(found, value);
  }

  /** The URL with the parameters as they are now. */
  public @NotNull String getUrlText() {
    if (myUrl == null) return "";
    StringBuilder text = new StringBuilder();
    int last = 0;
    List<Integer> order = new ArrayList<>();
    for (int i = 0; i < mySpans.size(); i++) order.add(i);
    order.sort((a, b) -> Integer.compare(mySpans.get(a)[0], mySpans.get(b)[0]));
    for (int i : order) {
      int[] span = mySpans.get(i);
      text.append(myUrl, last, span[0]).append(myValues.get(i));
      last = span[1];
    }
    return text.append(myUrl.substring(last)).toString();
  }

  private int find(String name, int index) {
    int seen = 0;
    for (int i = 0; i < mySpanNames.size(); i++) {
      if (mySpanNames.get(i).equals(name) && seen++ == index) return i;
    }
    return -1;
  }
}
