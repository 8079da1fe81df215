package com.intellij.kubernetes.ui

import java.util.regex.Pattern

/**
 * Provides link information with for a file name and position mentioned in the message.
 * Works with following pattern: `templates/view/create-cluster.view.hbs:3:5`.
 * Filepath in message is supposed not to contain spaces and to be absolute or relative to current directory.
 */
data class FilePositionHyperlinkInfo(
  val filePath: String,
  val row: Int?,
  val column: Int?,
  val startPosition: Int,
  val length: Int
) {
  val endPosition: Int
    get() = startPosition + length

  companion object {

    /**
     * A match needs a non-path character on both sides, so a path at the very start or end of the
     * text, or one starting with '/', is not found.
     */
    fun extractSubdirectoryFileHyperlinks(text: String): Collection<FilePositionHyperlinkInfo> {
      val result = mutableListOf<FilePositionHyperlinkInfo>()
      val templateFileMatcher = genericFileNameAndPositionPattern.matcher(text)
      while (templateFileMatcher.find()) {
        val matchResult = templateFileMatcher.toMatchResult()
        val path = matchResult.group(1)
        val rowString = matchResult.group(7)
        // Rows and columns become 0-based: "zzz.xxx:4:2" gives row 3, column 1. A number too large
        // for Int gives null.
        val row = rowString?.toIntOrNull()?.minus(1)
        val columnString = matchResult.group(9)
        val column = columnString?.toIntOrNull()?.minus(1)
        // The span covers only the path. In " a/b.txt:4:2 " it starts at 1 with length 7, leaving
        // out ":4:2" and the delimiters.
        val startPosition = matchResult.start(1)
        val endPosition = matchResult.end(1)
        result.add(FilePositionHyperlinkInfo(path, row, column, startPosition, endPosition - startPosition))
      }
      return result
    }

    /**
     * Regular expression pattern to extract file name and position information without specified path.
     * Examples:
     *
     * - Matches `zzz.xxx:4:2`.
     * - Matches `yyy.xxx`.
     * - Matches `yyyxxx.xxx`.
     * - Matches `zzz/yyy.xxx:4:2`.
     * - Matches `aaa/bbb/zzz/yyy.xxx:4:2`.
     * - Does *not* match "Error in /SRC/CloudSlang/examples/basic/print_text.sl".
     * - Does *not* match "Rendering attempt of A starting from file templates/zzz/yyy.xxx".
     *
     * Searches a line of the following kind for entries:
     * Attempt of template could not be rendered. File templates/zzz.xxx:4:2
     */
    private val genericFileNameAndPositionPattern = Pattern.compile(
      "[^\\/\\w\\.\\+\\-]" + // preceding letter
        "(" +
        "(" +
        "([\\w\\.\\+\\-]+)\\/" + // intermediate directories
        ")*" +
        "([\\w\\.\\+\\-]+\\.[\\w]+)" + // file name
        ")" +
        "(:((\\d+)(:(\\d+))?))?" + // :[row:[col]]
        "[^\\/\\w\\.\\+\\-]")
  }

}
