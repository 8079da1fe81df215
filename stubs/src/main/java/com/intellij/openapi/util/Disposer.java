/* Stand-in for the IDE host: the tree of disposables; disposing a parent disposes its children first. */
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import java.util.*;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> parents = new IdentityHashMap<>();
  private static final Set<Disposable> disposed = Collections.newSetFromMap(new WeakHashMap<>());

  private Disposer() { }

  public static @NotNull Disposable newDisposable() { return newDisposable("newDisposable"); }

  public static @NotNull Disposable newDisposable(@NotNull String debugName) {
    return new Disposable() {
      @Override public void dispose() { }
      @Override public String toString() { return debugName; }
    };
  }

  public static @NotNull Disposable newDisposable(@NotNull Disposable parent, @NotNull String debugName) {
    Disposable d = newDisposable(debugName);
    register(parent, d);
    return d;
  }

  public static @NotNull CheckedDisposable newCheckedDisposable() {
    return new CheckedDisposable() {
      @Override public boolean isDisposed() { return Disposer.isDisposed(this); }
      @Override public void dispose() { }
    };
  }

  public static @NotNull CheckedDisposable newCheckedDisposable(@NotNull Disposable parent) {
    CheckedDisposable d = newCheckedDisposable();
    register(parent, d);
    return d;
  }

  public static synchronized void register(@NotNull Disposable parent, @NotNull Disposable child) {
    // Registering under a parent that is already disposed disposes the child at once and returns
    // in this stub; IntelliJ's Disposer instead throws an IncorrectOperationException.
    if (isDisposed(parent)) {
      dispose(child);
      return;
    }
    Disposable old = parents.put(child, parent);
    if (old != null) children.getOrDefault(old, new ArrayList<>()).remove(child);
    children.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
  }

  public static synchronized boolean isDisposed(@NotNull Disposable disposable) {
    return disposed.contains(disposable);
  }

  public static void dispose(@NotNull Disposable disposable) {
    List<Disposable> kids;
    synchronized (Disposer.class) {
      if (!disposed.add(disposable)) return;
      kids = children.remove(disposable);
      Disposable parent = parents.remove(disposable);
      if (parent != null && children.containsKey(parent)) children.get(parent).remove(disposable);
    }
    if (kids != null) {
      for (int i = kids.size() - 1; i >= 0; i--) dispose(kids.get(i));
    }
    disposable.dispose();
  }
}
