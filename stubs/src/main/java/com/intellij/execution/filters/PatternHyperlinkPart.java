/* Stand-in for the IDE host: what a group of a link pattern stands for. */
package com.intellij.execution.filters;

public enum PatternHyperlinkPart { HYPERLINK, PATH, LINE, COLUMN }
