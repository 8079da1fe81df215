/* Stand-in for the IDE host: a data context that adds data to a parent context. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.actionSystem.impl.SnapshotDataContext;
import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;

public class CustomizedDataContext implements DataContext {
  private final DataContext parent;
  private final DataProvider provider;

  protected CustomizedDataContext(@NotNull DataContext parent, @NotNull DataProvider provider) {
    this.parent = parent;
    this.provider = provider;
  }

  @Override
  public Object getData(@NotNull String dataId) {
    Object value = provider.getData(dataId);
    return value != null ? value : parent.getData(dataId);
  }

  public @NotNull DataContext getParent() { return parent; }

  public static @NotNull DataContext withSnapshot(@NotNull DataContext parent, @NotNull Consumer<? super DataSink> provider) {
    SnapshotDataContext context = new SnapshotDataContext(parent);
    provider.accept(context);
    return context;
  }
}
