/* Stand-in for the IDE host: where an annotator puts its annotations. */
package com.intellij.lang.annotation;

import org.jetbrains.annotations.NotNull;

public interface AnnotationHolder {
  @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity);
  @NotNull AnnotationSession getCurrentAnnotationSession();
}
