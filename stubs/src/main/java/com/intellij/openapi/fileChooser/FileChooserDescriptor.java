/* Stand-in for the IDE host: what a file chooser lets the user pick (files, folders, one or many) and
   its title; it says whether a file may be chosen. */
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileChooserDescriptor implements Cloneable {
  private final boolean chooseFiles;
  private final boolean chooseFolders;
  private final boolean chooseJars;
  private final boolean chooseJarsAsFiles;
  private final boolean chooseJarContents;
  private final boolean chooseMultiple;
  private String title;
  private String description;
  private boolean showFileSystemRoots = true;
  private boolean hideIgnored = true;
  private boolean showHiddenFiles;
  private Condition<? super VirtualFile> fileFilter;
  private List<String> extensions;
  private final List<VirtualFile> roots = new ArrayList<>();
  private final Map<String, Object> userData = new HashMap<>();

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                               boolean chooseJarContents, boolean chooseMultiple) {
    this.chooseFiles = chooseFiles;
    this.chooseFolders = chooseFolders;
    this.chooseJars = chooseJars;
    this.chooseJarsAsFiles = chooseJarsAsFiles;
    this.chooseJarContents = chooseJarContents;
    this.chooseMultiple = chooseMultiple;
  }

  public FileChooserDescriptor(@NotNull FileChooserDescriptor d) {
    this(d.chooseFiles, d.chooseFolders, d.chooseJars, d.chooseJarsAsFiles, d.chooseJarContents, d.chooseMultiple);
    title = d.title;
    description = d.description;
    showFileSystemRoots = d.showFileSystemRoots;
    hideIgnored = d.hideIgnored;
    showHiddenFiles = d.showHiddenFiles;
    fileFilter = d.fileFilter;
    extensions = d.extensions;
    roots.addAll(d.roots);
    userData.putAll(d.userData);
  }

  public boolean isChooseMultiple() { return chooseMultiple; }

  public @Nullable String getTitle() { return title; }

  public void setTitle(@Nullable String title) { this.title = title; }

  public @NotNull FileChooserDescriptor withTitle(@Nullable String title) { setTitle(title); return this; }

  public @Nullable String getDescription() { return description; }

  public void setDescription(@Nullable String description) { this.description = description; }

  public @NotNull FileChooserDescriptor withDescription(@Nullable String description) { setDescription(description); return this; }

  public @NotNull FileChooserDescriptor withShowHiddenFiles(boolean showHiddenFiles) { this.showHiddenFiles = showHiddenFiles; return this; }

  public @NotNull List<VirtualFile> getRoots() { return List.copyOf(roots); }

  public void setRoots(VirtualFile @NotNull ... roots) { setRoots(Arrays.asList(roots)); }

  public void setRoots(@NotNull List<? extends VirtualFile> roots) {
    this.roots.clear();
    this.roots.addAll(roots);
  }

  /** Whether [file] is shown: hidden files only if asked for, folders always, files if they pass the filters. */
  public boolean isFileVisible(@NotNull VirtualFile file, boolean showHiddenFiles) {
    // Hidden here means only a name that starts with a dot, and hideIgnored is never checked,
    // whereas IntelliJ also goes by the file system's hidden flag and leaves out ignored files
    // when hideIgnored is set.
    if (!showHiddenFiles && file.getName().startsWith(".")) return false;
    if (file.isDirectory()) return true;
    if (extensions != null) {
      String extension = file.getExtension();
      if (extension == null || !extensions.contains(extension.toLowerCase(Locale.ROOT))) return false;
    }
    return fileFilter == null || fileFilter.value(file);
  }

  /** Whether [file] may be chosen with this descriptor. */
  public boolean isFileSelectable(@Nullable VirtualFile file) {
    if (file == null) return false;
    // This stub judges a jar like any other file, and chooseJarsAsFiles and chooseJarContents are
    // only stored and copied, whereas IntelliJ uses these flags to decide how jar archives and the
    // entries inside them may be chosen.
    if (file.isDirectory()) return chooseFolders;
    if (!chooseFiles && !chooseJars) return false;
    return isFileVisible(file, true);
  }

  public <T> @Nullable T getUserData(@NotNull Key<T> key) {
    @SuppressWarnings("unchecked") T t = (T)userData.get(key.toString());
    return t;
  }

  public <T> void putUserData(@NotNull Key<T> key, @Nullable T data) { userData.put(key.toString(), data); }

  @Override
  public FileChooserDescriptor clone() { return new FileChooserDescriptor(this); }

  @Override
  public String toString() { return "FileChooserDescriptor [" + title + "]"; }
}
