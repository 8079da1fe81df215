/* Stand-in for the IDE host: a storage file of a persistent state. */
package com.intellij.openapi.components;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {
  String value() default "";
  String file() default "";
  boolean deprecated() default false;
  RoamingType roamingType() default RoamingType.DEFAULT;
}
