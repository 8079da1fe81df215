// Stand-in for the IDE host: a pattern with conditions on the parents of a tree element.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeElementPattern<ParentType, T extends ParentType, Self extends TreeElementPattern<ParentType, T, Self>>
  extends ObjectPattern<T, Self> {

  protected TreeElementPattern(@NotNull Class<T> aClass) {
    super(aClass);
  }

  protected abstract @Nullable ParentType getParent(@NotNull ParentType t);

  public @NotNull Self withParent(@NotNull Class<? extends ParentType> type) {
    return withSuperParent(1, type);
  }

  public @NotNull Self withParent(@NotNull ElementPattern<? extends ParentType> pattern) {
    return withSuperParent(1, pattern);
  }

  public @NotNull Self withSuperParent(int level, @NotNull Class<? extends ParentType> type) {
    return withSuperParent(level, new ObjectPattern.Capture<>(type));
  }

  public @NotNull Self withSuperParent(int level, @NotNull ElementPattern<? extends ParentType> pattern) {
    return with(new PatternCondition<T>("withSuperParent") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        ParentType current = t;
        for (int i = 0; i < level && current != null; i++) current = getParent(current);
        return current != null && pattern.accepts(current, context);
      }
    });
  }

  public @NotNull Self inside(@NotNull ElementPattern<? extends ParentType> pattern) {
    return with(new PatternCondition<T>("inside") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        ParentType current = t;
        while (current != null) {
          if (pattern.accepts(current, context)) return true;
          current = getParent(current);
        }
        return false;
      }
    });
  }
}
