/* Stand-in for the IDE host: choosing files. Nothing is shown: a choice answers the files that code
   queued with queueChoice(...) (those the descriptor allows), or nothing (cancelled) when none was
   queued. */
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.function.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class FileChooser {
  private static final ConcurrentLinkedQueue<List<Path>> CHOICES = new ConcurrentLinkedQueue<>();

  private FileChooser() { }

  /** Queues the answer of the next file chooser or save dialog: these files. */
  public static void queueChoice(@NotNull Path @NotNull ... files) { CHOICES.add(List.of(files)); }

  /** Takes the next queued answer; null when none was queued. */
  static @Nullable List<Path> nextChoice() { return CHOICES.poll(); }

  /** The next queued files that [descriptor] allows, as virtual files; empty when nothing was queued. */
  static VirtualFile @NotNull [] choose(@NotNull FileChooserDescriptor descriptor) {
    List<Path> choice = nextChoice();
    String title = descriptor.getTitle();
    System.out.println("[file chooser] " + (title == null ? "" : title + ": ") + (choice == null ? "cancelled" : choice));
    if (choice == null) return VirtualFile.EMPTY_ARRAY;
    List<VirtualFile> result = new ArrayList<>();
    for (Path path : choice) {
      VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path.toAbsolutePath().normalize());
      if (file != null && descriptor.isFileSelectable(file)) result.add(file);
      if (!descriptor.isChooseMultiple() && !result.isEmpty()) break;
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public static VirtualFile @NotNull [] chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable VirtualFile toSelect) {
    return choose(descriptor);
  }

  public static VirtualFile @NotNull [] chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Component parent, @Nullable Project project, @Nullable VirtualFile toSelect) {
    return choose(descriptor);
  }

  public static @Nullable VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable VirtualFile toSelect) {
    VirtualFile[] files = choose(descriptor);
    return files.length == 0 ? null : files[0];
  }

  public static @Nullable VirtualFile chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Component parent, @Nullable Project project, @Nullable VirtualFile toSelect) {
    return chooseFile(descriptor, project, toSelect);
  }

  /** Calls [callback] with the chosen files, only when some were chosen. */
  public static void chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable VirtualFile toSelect,
                                 @NotNull Consumer<? super List<VirtualFile>> callback) {
    VirtualFile[] files = choose(descriptor);
    if (files.length > 0) callback.accept(List.of(files));
  }

  public static void chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable Component parent,
                                 @Nullable VirtualFile toSelect, @NotNull FileChooser.FileChooserConsumer callback) {
    VirtualFile[] files = choose(descriptor);
    if (files.length > 0) callback.accept(List.of(files));
    else callback.cancelled();
  }

  public static void chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable VirtualFile toSelect,
                                @NotNull Consumer<? super VirtualFile> callback) {
    VirtualFile file = chooseFile(descriptor, project, toSelect);
    if (file != null) callback.accept(file);
  }

  /** A callback that also hears a cancelled choice. */
  public interface FileChooserConsumer extends Consumer<List<VirtualFile>> {
    void cancelled();
  }
}
