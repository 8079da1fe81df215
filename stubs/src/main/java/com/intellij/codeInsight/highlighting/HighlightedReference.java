/* Stand-in for the IDE host: marks a reference that the editor highlights as one. */
package com.intellij.codeInsight.highlighting;

public interface HighlightedReference {
}
