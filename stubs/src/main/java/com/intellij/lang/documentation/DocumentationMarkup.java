/* Stand-in for the IDE host: the HTML pieces that documentation is written with. */
package com.intellij.lang.documentation;

public interface DocumentationMarkup {
  String DEFINITION_START = "<div class='definition'><pre>";
  String DEFINITION_END = "</pre></div>";
  String DEFINITION_ELEMENT = "div class='definition'";
  String DEFINITION_PRE_ELEMENT = "pre";
  String CONTENT_START = "<div class='content'>";
  String CONTENT_END = "</div>";
  String CONTENT_ELEMENT = "div class='content'";
  String SECTIONS_START = "<table class='sections'>";
  String SECTIONS_END = "</table>";
  String SECTIONS_TABLE = "table class='sections'";
  String SECTION_HEADER_START = "<tr><td valign='top' class='section'><p>";
  String SECTION_SEPARATOR = "</td><td valign='top'>";
  String SECTION_START = "<td valign='top'>";
  String SECTION_END = "</td>";
  String SECTION_HEADER_CELL = "td valign='top' class='section'";
  String SECTION_CONTENT_CELL = "td valign='top'";
  String GRAYED_START = "<span class='grayed'>";
  String GRAYED_END = "</span>";
  String GRAYED_ELEMENT = "span class='grayed'";
  String BOTTOM_ELEMENT = "div class='bottom'";
}
