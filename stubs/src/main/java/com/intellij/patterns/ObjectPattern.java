// Stand-in for the IDE host: a pattern that accepts instances of a class meeting all its conditions. Every
// with/and/andOr/andNot call gives a new pattern; the receiver is not changed.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T>, Cloneable {
  protected final Class<T> myAcceptedClass;
  private List<PatternCondition<? super T>> myConditions = new ArrayList<>();

  protected ObjectPattern(@NotNull Class<T> aClass) {
    myAcceptedClass = aClass;
  }

  @Override
  public boolean accepts(@Nullable Object o) {
    return accepts(o, new ProcessingContext());
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean accepts(@Nullable Object o, ProcessingContext context) {
    if (o == null || !myAcceptedClass.isInstance(o)) return false;
    for (PatternCondition<? super T> condition : myConditions) {
      if (!((PatternCondition<Object>)condition).accepts(o, context)) return false;
    }
    return true;
  }

  public @NotNull Self with(@NotNull PatternCondition<? super T> condition) {
    Self copy = copy();
    ObjectPattern<T, Self> pattern = copy;
    pattern.myConditions = new ArrayList<>(myConditions);
    pattern.myConditions.add(condition);
    return copy;
  }

  public @NotNull Self and(@NotNull ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("and") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) { return pattern.accepts(t, context); }
    });
  }

  public @NotNull Self andOr(@NotNull ElementPattern<?>... patterns) {
    return with(new PatternCondition<T>("andOr") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        for (ElementPattern<?> pattern : patterns) {
          if (pattern.accepts(t, context)) return true;
        }
        return false;
      }
    });
  }

  public @NotNull Self andNot(@NotNull ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("andNot") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) { return !pattern.accepts(t, context); }
    });
  }

  public @NotNull Self equalTo(@NotNull T value) {
    return with(new PatternCondition<T>("equalTo") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) { return t.equals(value); }
    });
  }

  @SuppressWarnings("unchecked")
  private Self copy() {
    try {
      return (Self)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public static class Capture<T> extends ObjectPattern<T, Capture<T>> {
    public Capture(@NotNull Class<T> aClass) {
      super(aClass);
    }
  }
}
