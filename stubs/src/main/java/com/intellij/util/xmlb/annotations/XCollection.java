/* Stand-in for the IDE host: marks a collection property for the settings serializer. */
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XCollection {
  String propertyElementName() default "";
  String elementName() default "";
  String valueAttributeName() default "";
  Class<?>[] elementTypes() default {};
  Style style() default Style.v1;

  enum Style { v1, v2 }
}
