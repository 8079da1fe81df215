/* Stand-in for the IDE host: a kind of scratch files, with its own folder under the scratch root
   (extension point com.intellij.scratch.rootType). */
package com.intellij.ide.scratch;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RootType {
  public static final String EP_NAME = "com.intellij.scratch.rootType";
  private static final ConcurrentHashMap<Class<?>, RootType> UNREGISTERED = new ConcurrentHashMap<>();

  private final String id;
  private final String displayName;

  protected RootType(@NotNull String id, @Nullable String displayName) {
    this.id = id;
    this.displayName = displayName;
  }

  /** The root types registered in plugin.xml, and the host's own scratch type. */
  public static @NotNull List<RootType> getAllRootTypes() {
    List<RootType> result = new ArrayList<>();
    result.add(ScratchRootType.getInstance());
    if (ApplicationManager.getApplication() instanceof HostApplication application) {
      for (Object extension : application.extensions(EP_NAME)) {
        if (extension instanceof RootType type) result.add(type);
      }
    }
    result.addAll(UNREGISTERED.values());
    return result;
  }

  /** The root type of [aClass]: the registered instance, else one made once. */
  public static @NotNull <T extends RootType> T findByClass(@NotNull Class<T> aClass) {
    for (RootType type : getAllRootTypes()) {
      if (type.getClass() == aClass) return aClass.cast(type);
    }
    // A class that is not registered is created here and kept for later lookups, unlike the
    // platform, which fails when no registered extension has that class.
    return aClass.cast(UNREGISTERED.computeIfAbsent(aClass, cls -> {
      if (ApplicationManager.getApplication() instanceof HostApplication application) return (RootType)application.instantiate(cls);
      try {
        var constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return (RootType)constructor.newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create the root type " + cls.getName(), e);
      }
    }));
  }

  public static @Nullable RootType findById(@NotNull String id) {
    for (RootType type : getAllRootTypes()) {
      if (type.getId().equals(id)) return type;
    }
    return null;
  }

  public final @NotNull String getId() { return id; }

  /**
   * Falls back to the id when the display name is null, unlike the platform method, which returns
   * null then.
   */
  public final @NotNull String getDisplayName() { return displayName == null ? id : displayName; }

  public boolean isHidden() { return displayName == null; }

  public void fileOpened(@NotNull VirtualFile file, @NotNull Object source) { }

  @Override
  public String toString() { return getDisplayName(); }
}
