/* Stand-in for the IDE host: a search scope made of whole files (the project's files, given files, or any
   files a subclass accepts), with the factories the code uses and the set operations on scopes. */
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.*;

public abstract class GlobalSearchScope extends SearchScope {
  private final @Nullable Project myProject;

  protected GlobalSearchScope() { this(null); }
  protected GlobalSearchScope(@Nullable Project project) { myProject = project; }

  public @Nullable Project getProject() { return myProject; }

  /**
   * Every module's content counts as searched here, while the IDE's base class leaves this
   * abstract for each kind of scope to decide.
   */
  public boolean isSearchInModuleContent(@NotNull Module aModule) { return true; }
  public boolean isSearchInModuleContent(@NotNull Module aModule, boolean testSources) { return isSearchInModuleContent(aModule); }
  /**
   * A fixed false here for any scope that does not override it; the IDE's base class leaves this
   * abstract.
   */
  public boolean isSearchInLibraries() { return false; }
  public int compare(@NotNull VirtualFile file1, @NotNull VirtualFile file2) { return 0; }

  /** The files this scope is made of, when it is made of given files (else null: a walk of the project decides). */
  @Nullable Collection<VirtualFile> explicitFiles() { return null; }

  /** The project a search in this scope walks: its own, else that of the scopes it is made of. */
  @Nullable Project projectForSearch() { return myProject; }

  public @NotNull GlobalSearchScope intersectWith(@NotNull GlobalSearchScope scope) {
    if (scope == this) return this;
    return new IntersectionScope(this, scope);
  }

  @Override public @NotNull SearchScope intersectWith(@NotNull SearchScope scope) {
    if (scope instanceof GlobalSearchScope) return intersectWith((GlobalSearchScope)scope);
    if (scope instanceof LocalSearchScope) return ((LocalSearchScope)scope).intersectWith(this);
    SearchScope other = scope;
    GlobalSearchScope self = this;
    return new GlobalSearchScope(myProject) {
      @Override public boolean contains(@NotNull VirtualFile file) { return self.contains(file) && other.contains(file); }
      @Override Collection<VirtualFile> explicitFiles() { return self.explicitFiles(); }
      @Override public boolean isSearchInLibraries() { return self.isSearchInLibraries(); }
    };
  }

  public @NotNull GlobalSearchScope uniteWith(@NotNull GlobalSearchScope scope) {
    if (scope == this) return this;
    return new UnionScope(this, scope);
  }

  @Override public @NotNull SearchScope union(@NotNull SearchScope scope) {
    if (scope instanceof GlobalSearchScope) return uniteWith((GlobalSearchScope)scope);
    return super.union(scope);
  }

  // factories

  public static @NotNull GlobalSearchScope projectScope(@NotNull Project project) { return ProjectScope.getProjectScope(project); }
  /**
   * Here the all scope holds the same project files as projectScope and differs only in reporting
   * library search, where the IDE's version also covers libraries and SDKs.
   */
  public static @NotNull GlobalSearchScope allScope(@NotNull Project project) { return ProjectScope.getAllScope(project); }

  public static @NotNull GlobalSearchScope fileScope(@NotNull Project project, @Nullable VirtualFile virtualFile) {
    return filesScope(project, virtualFile == null ? Collections.emptyList() : Collections.singletonList(virtualFile));
  }

  public static @NotNull GlobalSearchScope fileScope(@NotNull PsiFile psiFile) {
    return fileScope(psiFile.getProject(), psiFile.getVirtualFile());
  }

  public static @NotNull GlobalSearchScope filesScope(@NotNull Project project, @NotNull Collection<? extends VirtualFile> files) {
    return new FilesScope(project, files);
  }

  public static @NotNull GlobalSearchScope getScopeRestrictedByFileTypes(@NotNull GlobalSearchScope scope, FileType @NotNull ... fileTypes) {
    if (fileTypes.length == 0) return scope;
    List<FileType> types = Arrays.asList(fileTypes);
    return new DelegatingScope(scope) {
      @Override public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) return false;
        FileTypeManager manager = FileTypeManager.getInstance();
        for (FileType type : types) if (manager.isFileOfType(file, type)) return true;
        return false;
      }
    };
  }

  // the kinds of scopes

  /** Given files. */
  static final class FilesScope extends GlobalSearchScope {
    private final Set<VirtualFile> myFiles;

    FilesScope(@Nullable Project project, @NotNull Collection<? extends VirtualFile> files) {
      super(project);
      myFiles = new LinkedHashSet<>(files);
    }

    @Override public boolean contains(@NotNull VirtualFile file) { return myFiles.contains(file); }
    @Override Collection<VirtualFile> explicitFiles() { return myFiles; }
    @Override public boolean isSearchInLibraries() { return true; }
    @Override public @NotNull String getDisplayName() { return myFiles.size() == 1 ? "File " + myFiles.iterator().next().getName() : "Files"; }
    @Override public boolean equals(Object o) { return o instanceof FilesScope && ((FilesScope)o).myFiles.equals(myFiles); }
    @Override public int hashCode() { return myFiles.hashCode(); }
  }

  /** Another scope's files, with a further condition in a subclass. */
  static class DelegatingScope extends GlobalSearchScope {
    protected final GlobalSearchScope myBaseScope;

    DelegatingScope(@NotNull GlobalSearchScope baseScope) {
      super(baseScope.getProject());
      myBaseScope = baseScope;
    }

    @Override public boolean contains(@NotNull VirtualFile file) { return myBaseScope.contains(file); }
    @Override Collection<VirtualFile> explicitFiles() { return myBaseScope.explicitFiles(); }
    @Override @Nullable Project projectForSearch() { return myBaseScope.projectForSearch(); }
    @Override public boolean isSearchInModuleContent(@NotNull Module aModule) { return myBaseScope.isSearchInModuleContent(aModule); }
    @Override public boolean isSearchInLibraries() { return myBaseScope.isSearchInLibraries(); }
    @Override public @NotNull String getDisplayName() { return myBaseScope.getDisplayName(); }
  }

  private static final class IntersectionScope extends GlobalSearchScope {
    private final GlobalSearchScope myScope1;
    private final GlobalSearchScope myScope2;

    IntersectionScope(@NotNull GlobalSearchScope scope1, @NotNull GlobalSearchScope scope2) {
      super(scope1.getProject() != null ? scope1.getProject() : scope2.getProject());
      myScope1 = scope1;
      myScope2 = scope2;
    }

    @Override public boolean contains(@NotNull VirtualFile file) { return myScope1.contains(file) && myScope2.contains(file); }

    @Override Collection<VirtualFile> explicitFiles() {
      Collection<VirtualFile> files = myScope1.explicitFiles();
      return files != null ? files : myScope2.explicitFiles();
    }

    @Override @Nullable Project projectForSearch() {
      Project project = myScope1.projectForSearch();
      return project != null ? project : myScope2.projectForSearch();
    }

    @Override public boolean isSearchInModuleContent(@NotNull Module aModule) {
      return myScope1.isSearchInModuleContent(aModule) && myScope2.isSearchInModuleContent(aModule);
    }
    @Override public boolean isSearchInLibraries() { return myScope1.isSearchInLibraries() && myScope2.isSearchInLibraries(); }
    @Override public @NotNull String getDisplayName() { return myScope1.getDisplayName() + " and " + myScope2.getDisplayName(); }
  }

  private static final class UnionScope extends GlobalSearchScope {
    private final GlobalSearchScope myScope1;
    private final GlobalSearchScope myScope2;

    UnionScope(@NotNull GlobalSearchScope scope1, @NotNull GlobalSearchScope scope2) {
      super(scope1.getProject() != null ? scope1.getProject() : scope2.getProject());
      myScope1 = scope1;
      myScope2 = scope2;
    }

    @Override public boolean contains(@NotNull VirtualFile file) { return myScope1.contains(file) || myScope2.contains(file); }

    @Override Collection<VirtualFile> explicitFiles() {
      Collection<VirtualFile> files1 = myScope1.explicitFiles();
      Collection<VirtualFile> files2 = myScope2.explicitFiles();
      if (files1 == null || files2 == null) return null;
      Set<VirtualFile> files = new LinkedHashSet<>(files1);
      files.addAll(files2);
      return files;
    }

    @Override @Nullable Project projectForSearch() {
      Project project = myScope1.projectForSearch();
      return project != null ? project : myScope2.projectForSearch();
    }

    @Override public boolean isSearchInModuleContent(@NotNull Module aModule) {
      return myScope1.isSearchInModuleContent(aModule) || myScope2.isSearchInModuleContent(aModule);
    }
    @Override public boolean isSearchInLibraries() { return myScope1.isSearchInLibraries() || myScope2.isSearchInLibraries(); }
    @Override public @NotNull String getDisplayName() { return myScope1.getDisplayName() + " or " + myScope2.getDisplayName(); }
  }
}
