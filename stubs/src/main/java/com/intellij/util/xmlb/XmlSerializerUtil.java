/* Stand-in for the IDE host: copies the public fields and bean properties of one settings object into another. */
package com.intellij.util.xmlb;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class XmlSerializerUtil {
  private XmlSerializerUtil() { }

  /**
   * Only public non-final fields and get/set pairs are copied; boolean is-getters are not, and no
   * annotation such as Transient is checked, unlike the real serializer's bindings.
   */
  public static <T> void copyBean(@NotNull T from, @NotNull T to) {
    try {
      for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
        for (Field field : c.getDeclaredFields()) {
          int m = field.getModifiers();
          if (Modifier.isStatic(m) || Modifier.isFinal(m) || !Modifier.isPublic(m)) continue;
          field.set(to, field.get(from));
        }
      }
      for (Method getter : from.getClass().getMethods()) {
        if (getter.getParameterCount() != 0 || !getter.getName().startsWith("get") || getter.getDeclaringClass() == Object.class) continue;
        try {
          Method setter = from.getClass().getMethod("set" + getter.getName().substring(3), getter.getReturnType());
          setter.invoke(to, getter.invoke(from));
        }
        catch (NoSuchMethodException ignored) { }
      }
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
