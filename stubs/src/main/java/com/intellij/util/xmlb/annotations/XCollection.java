/* Stand-in for the IDE host: marks a collection property for the settings serializer. */
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XCollection {
  Style style() default Style.v1;

  enum Style { v1, v2 }
}
