/* Stand-in for the IDE host: caches values in a user data holder until one of their dependencies changed (a
   PSI element's file, a document, a virtual file, the PSI modification count, or any object with a
   modification count). */
package com.intellij.psi.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedValuesManager {
  private static final Key<CachedValuesManager> MANAGER_KEY = Key.create("CachedValuesManager");
  private static final Map<Class<?>, Key<Entry<?>>> KEYS = new ConcurrentHashMap<>();

  private final Project myProject;

  protected CachedValuesManager(@Nullable Project project) { myProject = project; }

  public static @NotNull CachedValuesManager getManager(@NotNull Project project) {
    CachedValuesManager manager = project.getUserData(MANAGER_KEY);
    if (manager == null) {
      synchronized (CachedValuesManager.class) {
        manager = project.getUserData(MANAGER_KEY);
        if (manager == null) project.putUserData(MANAGER_KEY, manager = new CachedValuesManager(project));
      }
    }
    return manager;
  }

  /** The value [provider] computes for [element], cached in the element until a dependency changes. */
  public static <T> T getCachedValue(@NotNull PsiElement element, @NotNull CachedValueProvider<T> provider) {
    return getManager(element.getProject()).getCachedValue((UserDataHolder)element, provider);
  }

  public <T> T getCachedValue(@NotNull UserDataHolder dataHolder, @NotNull CachedValueProvider<T> provider) {
    return getCachedValue(dataHolder, keyFor(provider.getClass()), provider, false);
  }

  @SuppressWarnings("unchecked")
  public <T> T getCachedValue(@NotNull UserDataHolder dataHolder, @NotNull Key<?> key, @NotNull CachedValueProvider<T> provider, boolean trackValue) {
    Key<Entry<T>> entryKey = (Key<Entry<T>>)(Key<?>)key;
    Entry<T> entry = dataHolder.getUserData(entryKey);
    if (entry != null && entry.isUpToDate(this)) return entry.value;
    CachedValueProvider.Result<T> result = provider.compute();
    if (result == null) {
      dataHolder.putUserData(entryKey, null);
      return null;
    }
    Entry<T> fresh = new Entry<>(result.getValue(), result.getDependencyItems(), this);
    dataHolder.putUserData(entryKey, fresh);
    return fresh.value;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Key<Entry<?>> keyFor(Class<?> providerClass) {
    return KEYS.computeIfAbsent(providerClass, c -> (Key)Key.create("CachedValue " + c.getName()));
  }

  /** The current stamp of a dependency. */
  long stampOf(@Nullable Object dependency) {
    if (dependency == null) return 0;
    if (dependency == PsiModificationTracker.MODIFICATION_COUNT) {
      return myProject == null ? 0 : PsiManager.getInstance(myProject).getModificationTracker().getModificationCount();
    }
    if (dependency instanceof PsiModificationTracker) return ((PsiModificationTracker)dependency).getModificationCount();
    if (dependency instanceof PsiElement) {
      PsiElement element = (PsiElement)dependency;
      if (!element.isValid()) return -1;
      PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
      return file == null ? 0 : file.getModificationStamp();
    }
    if (dependency instanceof Document) return ((Document)dependency).getModificationStamp();
    if (dependency instanceof VirtualFile) return ((VirtualFile)dependency).getModificationStamp();
    // Any other object counts through a public getModificationCount found by reflection, and one
    // without it stamps 0 and never goes stale; the IDE's manager logs an error for a dependency
    // type it does not know.
    try {
      Method method = dependency.getClass().getMethod("getModificationCount");
      method.setAccessible(true);
      return ((Number)method.invoke(dependency)).longValue();
    }
    catch (ReflectiveOperationException | ClassCastException e) {
      return 0;
    }
  }

  private static final class Entry<T> {
    final T value;
    final Object[] dependencies;
    final long[] stamps;

    Entry(T value, Object[] dependencies, CachedValuesManager manager) {
      this.value = value;
      this.dependencies = dependencies;
      this.stamps = new long[dependencies.length];
      for (int i = 0; i < dependencies.length; i++) stamps[i] = manager.stampOf(dependencies[i]);
    }

    boolean isUpToDate(CachedValuesManager manager) {
      // With no dependencies this loop finds nothing stale, so the value is kept for good with no
      // message; the IDE's manager logs an error for a result without dependencies.
      for (int i = 0; i < dependencies.length; i++) if (manager.stampOf(dependencies[i]) != stamps[i]) return false;
      return true;
    }
  }
}
