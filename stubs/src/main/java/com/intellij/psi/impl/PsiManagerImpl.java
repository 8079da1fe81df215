/* Stand-in for the IDE host: the PsiManager of a project: one view provider (and so one PSI file) per virtual
   file, one PsiDirectory per directory, the PSI tree change listeners and the modification counter. */
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithoutContent;
import com.intellij.psi.*;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.util.PsiModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostApplication;
import standin.host.Registration;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class PsiManagerImpl extends PsiManager {
  private static final Logger LOG = Logger.getInstance(PsiManagerImpl.class);
  private static final Key<PsiManagerImpl> KEY = Key.create("PsiManagerImpl");

  private final Project myProject;
  private final Map<VirtualFile, FileViewProvider> myViewProviders = new WeakHashMap<>();
  private final Map<VirtualFile, PsiDirectory> myDirectories = new WeakHashMap<>();
  private final List<PsiTreeChangeListener> myListeners = new CopyOnWriteArrayList<>();
  private final AtomicLong myModificationCount = new AtomicLong();
  private final Map<Language, AtomicLong> myLanguageCounts = new java.util.concurrent.ConcurrentHashMap<>();
  private final PsiModificationTracker myTracker = new PsiModificationTracker() {
    @Override public long getModificationCount() { return myModificationCount.get(); }

    @Override public @NotNull com.intellij.openapi.util.ModificationTracker forLanguage(@NotNull Language language) {
      return myLanguageCounts.computeIfAbsent(language, l -> new AtomicLong())::get;
    }
  };

  private PsiManagerImpl(@NotNull Project project) { myProject = project; }

  public static @NotNull PsiManagerImpl getInstanceImpl(@NotNull Project project) {
    PsiManagerImpl manager = project.getUserData(KEY);
    if (manager == null) {
      synchronized (PsiManagerImpl.class) {
        manager = project.getUserData(KEY);
        if (manager == null) project.putUserData(KEY, manager = new PsiManagerImpl(project));
      }
    }
    return manager;
  }

  @Override public @NotNull Project getProject() { return myProject; }

  @Override public @Nullable PsiFile findFile(@NotNull VirtualFile file) {
    if (!file.isValid() || file.isDirectory() || file instanceof VirtualFileWithoutContent) return null;
    FileDocumentManager.getInstance().getCachedDocument(file); // reads the file again if it changed on disk
    FileViewProvider provider = findViewProvider(file);
    return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
  }

  @Override public @Nullable FileViewProvider findViewProvider(@NotNull VirtualFile file) {
    if (file.isDirectory()) return null;
    synchronized (myViewProviders) {
      FileViewProvider provider = myViewProviders.get(file);
      if (provider == null) {
        provider = createViewProvider(file, true);
        myViewProviders.put(file, provider);
      }
      return provider;
    }
  }

  /** Makes [provider] the one of [file] (for files made from text), so that its document leads back to its PSI. */
  public void registerViewProvider(@NotNull VirtualFile file, @NotNull FileViewProvider provider) {
    synchronized (myViewProviders) {
      myViewProviders.put(file, provider);
    }
  }

  /** The view provider of [file]: a FileViewProviderFactory registered for the file's language, else one tree. */
  public @NotNull FileViewProvider createViewProvider(@NotNull VirtualFile file, boolean eventSystemEnabled) {
    Language language = SingleRootFileViewProvider.languageOf(file);
    Application application = ApplicationManager.getApplication();
    if (application instanceof HostApplication) {
      HostApplication host = (HostApplication)application;
      for (Registration registration : host.getPlugin().getRegistrations()) {
        if (!registration.getKind().equals("com.intellij.lang.fileViewProviderFactory")) continue;
        if (!language.getID().equals(registration.getAttributes().get("language"))) continue;
        try {
          FileViewProviderFactory factory = (FileViewProviderFactory)host.instantiate(Class.forName(registration.getClassName(), true, getClass().getClassLoader()));
          return factory.createFileViewProvider(file, language, this, eventSystemEnabled);
        }
        catch (ClassNotFoundException | RuntimeException e) {
          LOG.warn("Cannot create a view provider with " + registration.getClassName() + ": " + e);
        }
      }
    }
    return new SingleRootFileViewProvider(this, file, eventSystemEnabled, language);
  }

  /** All the PSI files made so far. */
  public @NotNull List<PsiFile> getCreatedFiles() {
    List<FileViewProvider> providers;
    synchronized (myViewProviders) {
      providers = new ArrayList<>(myViewProviders.values());
    }
    List<PsiFile> files = new ArrayList<>();
    for (FileViewProvider provider : providers) files.addAll(provider.getAllFiles());
    return files;
  }

  @Override public @Nullable PsiDirectory findDirectory(@NotNull VirtualFile file) {
    if (!file.isValid() || !file.isDirectory()) return null;
    synchronized (myDirectories) {
      return myDirectories.computeIfAbsent(file, f -> new PsiDirectoryImpl(this, f));
    }
  }

  @Override public boolean areElementsEquivalent(@Nullable PsiElement element1, @Nullable PsiElement element2) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null) return false;
    return element1.equals(element2) || element1.isEquivalentTo(element2) || element2.isEquivalentTo(element1);
  }

  @Override public void addPsiTreeChangeListener(@NotNull PsiTreeChangeListener listener) { myListeners.add(listener); }

  @Override public void addPsiTreeChangeListener(@NotNull PsiTreeChangeListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  @Override public @NotNull PsiModificationTracker getModificationTracker() { return myTracker; }

  /**
   * The IDE asks the project's file index whether the file belongs to its content; this stub only
   * checks that the file lies on the local file system under the project's base path, so excluded
   * folders count as in the project and content roots outside the base path do not.
   */
  @Override public boolean isInProject(@NotNull PsiElement element) {
    PsiFile file = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getVirtualFile() : element instanceof PsiDirectory ? ((PsiDirectory)element).getVirtualFile() : null;
    String basePath = myProject.getBasePath();
    if (virtualFile == null || basePath == null || !virtualFile.isInLocalFileSystem()) return false;
    VirtualFile base = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(basePath);
    return base != null && VfsUtilCore.isAncestor(base, virtualFile, false);
  }

  @Override public void reloadFromDisk(@NotNull PsiFile file) {
    com.intellij.openapi.editor.Document document = FileDocumentManager.getInstance().getCachedDocument(file.getViewProvider().getVirtualFile());
    if (document != null) FileDocumentManager.getInstance().reloadFromDisk(document);
  }

  // events

  private boolean eventsEnabled(@NotNull PsiFile file) { return file.getViewProvider().isEventSystemEnabled(); }

  private PsiTreeChangeEvent event(@NotNull PsiFile file, @NotNull PsiElement parent) {
    PsiTreeChangeEvent event = new PsiTreeChangeEvent(this);
    event.setFile(file);
    event.setParent(parent);
    return event;
  }

  public void beforeChildrenChange(@NotNull PsiFile file, @NotNull PsiElement parent) {
    if (!eventsEnabled(file)) return;
    PsiTreeChangeEvent event = event(file, parent);
    for (PsiTreeChangeListener listener : myListeners) listener.beforeChildrenChange(event);
  }

  /**
   * Listeners here hear only beforeChildrenChange and childrenChanged; the IDE also sends
   * childAdded, childRemoved, childReplaced and property events, which nothing in this class
   * fires.
   */
  public void childrenChanged(@NotNull PsiFile file, @NotNull PsiElement parent) {
    myModificationCount.incrementAndGet();
    myLanguageCounts.computeIfAbsent(file.getLanguage(), l -> new AtomicLong()).incrementAndGet();
    if (!eventsEnabled(file)) return;
    PsiTreeChangeEvent event = event(file, parent);
    for (PsiTreeChangeListener listener : myListeners) listener.childrenChanged(event);
    if (!myProject.isDisposed()) myProject.getMessageBus().syncPublisher(PsiModificationTracker.TOPIC).modificationCountChanged();
  }

  /** The tree of [file] was built again from new text. */
  public void fileReparsed(@NotNull PsiFileImpl file) { childrenChanged(file, file); }
}
