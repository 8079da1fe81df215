// Stand-in for the IDE host: a condition on an object (mostly a PSI element) used to choose completion
// and reference providers.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.Nullable;

public interface ElementPattern<T> {
  boolean accepts(@Nullable Object o);

  boolean accepts(@Nullable Object o, ProcessingContext context);
}
