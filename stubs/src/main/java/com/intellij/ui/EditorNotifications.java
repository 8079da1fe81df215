/* Stand-in for the IDE host: the banners of the open editors of a project. They are built from the editor notification
   providers of plugin.xml when a file opens and when the code asks for an update, and kept per editor (getNotifications). */
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import standin.host.HostProject;

import javax.swing.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

@Service(Service.Level.PROJECT)
public class EditorNotifications implements Disposable {
  private final Project project;
  private final Map<FileEditor, Map<EditorNotificationProvider, JComponent>> panels = new ConcurrentHashMap<>();
  private List<EditorNotificationProvider> providers;

  public EditorNotifications(@NotNull Project project) {
    this.project = project;
    project.getMessageBus().connect(this).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
      @Override
      public void fileOpened(@NotNull FileEditorManager source, @NotNull VirtualFile file) { updateNotifications(file); }

      @Override
      public void fileClosed(@NotNull FileEditorManager source, @NotNull VirtualFile file) {
        panels.keySet().removeIf(editor -> file.equals(editor.getFile()) || !editor.isValid());
      }
    });
  }

  public static @NotNull EditorNotifications getInstance(@NotNull Project project) { return project.getService(EditorNotifications.class); }

  /** The providers of plugin.xml, made for this project. */
  public synchronized @NotNull List<EditorNotificationProvider> getProviders() {
    // The list is read once and cached, and it stays empty for a project that is not a
    // HostProject; the IDE class takes the providers from the extension point of the project
    // instead.
    if (providers == null) {
      List<EditorNotificationProvider> result = new ArrayList<>();
      if (project instanceof HostProject hostProject) {
        for (Object provider : hostProject.extensions(EditorNotificationProvider.EP_NAME)) {
          if (provider instanceof EditorNotificationProvider p) result.add(p);
        }
      }
      providers = result;
    }
    return providers;
  }

  /**
   * Banners are rebuilt at once on the calling thread; the IDE class schedules the update in the
   * background and applies it on the UI thread later, so results here are visible right after the
   * call.
   */
  public void updateNotifications(@NotNull VirtualFile file) {
    FileEditor[] editors = FileEditorManager.getInstance(project).getAllEditors(file);
    if (editors.length == 0) return;
    for (EditorNotificationProvider provider : getProviders()) update(file, editors, provider);
  }

  public void updateNotifications(@NotNull EditorNotificationProvider provider) {
    for (VirtualFile file : FileEditorManager.getInstance(project).getOpenFiles()) {
      update(file, FileEditorManager.getInstance(project).getAllEditors(file), provider);
    }
  }

  public void updateAllNotifications() {
    for (VirtualFile file : FileEditorManager.getInstance(project).getOpenFiles()) updateNotifications(file);
  }

  private void update(@NotNull VirtualFile file, FileEditor @NotNull [] editors, @NotNull EditorNotificationProvider provider) {
    if (!file.isValid() || project.isDisposed()) return;
    Function<? super FileEditor, ? extends JComponent> factory;
    try {
      factory = provider.collectNotificationData(project, file);
    }
    catch (RuntimeException e) {
      // As in the host, a failing provider (a refusal, say) is logged and shows no banner; the others still run.
      Logger.getInstance(EditorNotifications.class).warn(provider.getClass().getName() + " failed", e);
      factory = null;
    }
    for (FileEditor editor : editors) {
      Map<EditorNotificationProvider, JComponent> map = panels.computeIfAbsent(editor, e -> new ConcurrentHashMap<>());
      JComponent panel = factory == null ? null : factory.apply(editor);
      if (panel == null) map.remove(provider); else map.put(provider, panel);
    }
  }

  /** The banners shown above [editor] now, in the order of the providers. */
  public @NotNull List<JComponent> getNotifications(@NotNull FileEditor editor) {
    Map<EditorNotificationProvider, JComponent> map = panels.get(editor);
    if (map == null) return List.of();
    List<JComponent> result = new ArrayList<>();
    for (EditorNotificationProvider provider : getProviders()) {
      JComponent panel = map.get(provider);
      if (panel != null) result.add(panel);
    }
    return result;
  }

  @Override
  public void dispose() { panels.clear(); }
}
