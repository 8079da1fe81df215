/* Stand-in for the IDE host: marks action texts and descriptions as shown to the user. */
package com.intellij.openapi.util;

import java.lang.annotation.*;

public interface NlsActions {
  @Retention(RetentionPolicy.CLASS) @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
  @interface ActionText { }

  @Retention(RetentionPolicy.CLASS) @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
  @interface ActionDescription { }
}
