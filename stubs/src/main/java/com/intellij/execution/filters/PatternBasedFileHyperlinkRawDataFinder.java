/* Stand-in for the IDE host: finds file links in a line with the first matching pattern. */
package com.intellij.execution.filters;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class PatternBasedFileHyperlinkRawDataFinder implements FileHyperlinkRawDataFinder {
  private final PatternHyperlinkFormat[] formats;

  public PatternBasedFileHyperlinkRawDataFinder(PatternHyperlinkFormat @NotNull [] formats) { this.formats = formats; }

  @Override
  public @NotNull List<FileHyperlinkRawData> find(@NotNull String line) {
    for (PatternHyperlinkFormat format : formats) {
      Matcher matcher = format.getPattern().matcher(line);
      List<FileHyperlinkRawData> result = new ArrayList<>();
      while (matcher.find()) {
        String path = null;
        int lineNumber = -1;
        int column = -1;
        int start = -1;
        int end = -1;
        PatternHyperlinkPart[] parts = format.getLinkParts();
        for (int i = 0; i < parts.length && i < matcher.groupCount(); i++) {
          String value = matcher.group(i + 1);
          if (value == null) continue;
          switch (parts[i]) {
            case PATH:
              path = value;
              if (start < 0) { start = matcher.start(i + 1); end = matcher.end(i + 1); }
              break;
            case LINE:
              lineNumber = parse(value) - (format.isZeroBasedLineNumbering() ? 0 : 1);
              break;
            case COLUMN:
              column = parse(value) - (format.isZeroBasedColumnNumbering() ? 0 : 1);
              break;
            case HYPERLINK:
              start = matcher.start(i + 1);
              end = matcher.end(i + 1);
              break;
          }
        }
        if (path != null) result.add(new FileHyperlinkRawData(path, Math.max(lineNumber, -1), Math.max(column, -1), start, end));
        if (matcher.end() == matcher.start()) break;
      }
      if (!result.isEmpty()) return result;
    }
    return List.of();
  }

  private static int parse(String value) {
    try {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }
}
