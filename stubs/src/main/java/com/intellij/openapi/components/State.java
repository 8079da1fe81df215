/* Stand-in for the IDE host: names a persistent state and its storage files. */
package com.intellij.openapi.components;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface State {
  String name();
  Storage[] storages() default {};
  SettingsCategory category() default SettingsCategory.OTHER;
  boolean reportStatistic() default true;
}
