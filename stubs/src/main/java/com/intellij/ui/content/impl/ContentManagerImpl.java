/* Stand-in for the IDE host: a content manager: the contents in order, the selected ones, listeners;
   its component is the content UI's (a tabbed pane). */
package com.intellij.ui.content.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;
import com.intellij.ui.content.ContentUI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentManagerImpl implements ContentManager {
  private final ContentUI ui;
  private final boolean canCloseContents;
  private final Project project;
  private final List<Content> contents = new CopyOnWriteArrayList<>();
  private final List<Content> selection = new CopyOnWriteArrayList<>();
  /**
   * No method in this stub adds to this list, so fire reaches no listener, while the IDE's manager
   * has addContentManagerListener for this.
   */
  private final List<ContentManagerListener> listeners = new CopyOnWriteArrayList<>();
  private final List<DataProvider> dataProviders = new CopyOnWriteArrayList<>();
  private boolean disposed;

  public ContentManagerImpl(@NotNull ContentUI contentUI, boolean canCloseContents, @Nullable Project project) {
    ui = contentUI;
    this.canCloseContents = canCloseContents;
    this.project = project;
    ui.setManager(this);
  }

  public ContentManagerImpl(boolean canCloseContents, @NotNull Project project) {
    this(new com.intellij.ui.content.TabbedPaneContentUI(), canCloseContents, project);
  }

  public @Nullable Project getProject() { return project; }

  /** Data the manager's component gives to actions. */
  public void addDataProvider(@NotNull DataProvider provider) {
    dataProviders.add(provider);
    DataManager.registerDataProvider(ui.getComponent(), dataId -> {
      for (DataProvider p : dataProviders) {
        Object data = p.getData(dataId);
        if (data != null) return data;
      }
      return null;
    });
  }

  /** The extra actions of a content's popup menu; none here. */
  public @NotNull List<AnAction> getAdditionalPopupActions(@NotNull Content content) { return new ArrayList<>(); }

  @Override public boolean canCloseContents() { return canCloseContents; }

  @Override public @NotNull JComponent getComponent() { return ui.getComponent(); }

  @Override public void addContent(@NotNull Content content) { addContent(content, -1); }

  @Override
  public void addContent(@NotNull Content content, int order) {
    if (contents.contains(content)) return;
    int index = order < 0 || order > contents.size() ? contents.size() : order;
    contents.add(index, content);
    if (content instanceof ContentImpl impl) impl.setManager(this);
    fire(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.add), ContentManagerListener::contentAdded);
    if (selection.isEmpty()) setSelectedContent(content);
    ui.update();
  }

  @Override
  public boolean removeContent(@NotNull Content content, boolean dispose) {
    int index = contents.indexOf(content);
    if (index < 0) return false;
    contents.remove(content);
    boolean wasSelected = selection.remove(content);
    if (content instanceof ContentImpl impl) impl.setManager(null);
    fire(new ContentManagerEvent(this, content, index, ContentManagerEvent.ContentOperation.remove), ContentManagerListener::contentRemoved);
    if (dispose) Disposer.dispose(content);
    if (wasSelected && !contents.isEmpty()) setSelectedContent(contents.get(Math.max(0, index - 1)));
    ui.update();
    return true;
  }

  @Override public void setSelectedContent(@NotNull Content content) { setSelectedContent(content, false); }

  @Override public void setSelectedContent(@NotNull Content content, boolean requestFocus) { setSelectedContent(content, requestFocus, false); }

  @Override
  public void setSelectedContent(@NotNull Content content, boolean requestFocus, boolean forcedFocus) {
    // Both focus flags are ignored here, so the selection and the tab change but focus stays where
    // it was, while the IDE's manager can move focus to the selected content.
    if (!contents.contains(content) || (selection.size() == 1 && selection.get(0) == content)) return;
    selection.clear();
    selection.add(content);
    fire(new ContentManagerEvent(this, content, contents.indexOf(content)), ContentManagerListener::selectionChanged);
    ui.update();
  }

  @Override public @Nullable Content getSelectedContent() { return selection.isEmpty() ? null : selection.get(0); }

  @Override public Content @NotNull [] getSelectedContents() { return selection.toArray(Content[]::new); }

  @Override
  public void removeAllContents(boolean dispose) {
    for (Content content : List.copyOf(contents)) removeContent(content, dispose);
  }

  @Override public Content @NotNull [] getContents() { return contents.toArray(Content[]::new); }

  @Override public @Nullable Content getContent(int index) { return index >= 0 && index < contents.size() ? contents.get(index) : null; }

  @Override
  public @Nullable Content getContent(@NotNull JComponent component) {
    for (Content content : contents) if (content.getComponent() == component) return content;
    return null;
  }

  @Override public int getIndexOfContent(@NotNull Content content) { return contents.indexOf(content); }

  @Override public boolean isSelected(@NotNull Content content) { return selection.contains(content); }

  @Override public @NotNull ContentFactory getFactory() { return ContentFactory.getInstance(); }

  @Override public boolean isDisposed() { return disposed; }

  @Override
  public void dispose() {
    if (disposed) return;
    removeAllContents(true);
    disposed = true;
  }

  private void fire(ContentManagerEvent event, java.util.function.BiConsumer<ContentManagerListener, ContentManagerEvent> call) {
    for (ContentManagerListener listener : listeners) call.accept(listener, event);
  }
}
