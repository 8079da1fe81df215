/* Stand-in for the IDE host: how elements of a class are presented (type name, icon). */
package com.intellij.ide.presentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Presentation {
  String icon() default "";

  String typeName() default "";

  String provider() default "";
}
