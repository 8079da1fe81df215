/* Stand-in for the IDE host: the diff manager; it records the requests it is asked to show. */
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiffManagerEx extends DiffManager {
  private static final DiffManagerEx INSTANCE = new DiffManagerEx();
  private final List<DiffRequest> shown = new CopyOnWriteArrayList<>();

  public static @NotNull DiffManagerEx getInstance() { return INSTANCE; }

  @Override
  public void showDiff(@Nullable Project project, @NotNull DiffRequest request) { showDiff(project, request, DiffDialogHints.DEFAULT); }

  /**
   * Project and hints are ignored here, whereas the IDE uses them to open the diff in a modal
   * dialog, frame or window.
   */
  @Override
  public void showDiff(@Nullable Project project, @NotNull DiffRequest request, @NotNull DiffDialogHints hints) {
    shown.add(request);
    StringBuilder text = new StringBuilder("[diff] ").append(request.getTitle());
    if (request instanceof ContentDiffRequest content) {
      List<DiffContent> contents = content.getContents();
      List<String> titles = content.getContentTitles();
      for (int i = 0; i < contents.size(); i++) {
        String title = titles != null && i < titles.size() ? titles.get(i) : null;
        text.append(i == 0 ? ": " : " <-> ").append(title == null ? "" : title + " ").append(contents.get(i));
      }
    }
    System.out.println(text);
  }

  @Override
  public @NotNull List<DiffRequest> getShownRequests() { return List.copyOf(shown); }
}
