/* Stand-in for the IDE host: a step that runs before a run configuration starts. */
package com.intellij.execution;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public abstract class BeforeRunTask<T extends BeforeRunTask<?>> implements Cloneable {
  protected final Key<T> myProviderId;
  private boolean enabled = true;

  protected BeforeRunTask(@NotNull Key<T> providerId) { myProviderId = providerId; }

  public final @NotNull Key<T> getProviderId() { return myProviderId; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  @SuppressWarnings("unchecked")
  public @NotNull T clone() {
    try {
      return (T)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
