/* Stand-in for the IDE host: the banner above an editor: a text, an icon and links that run actions. */
package com.intellij.ui;

import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.fileEditor.FileEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.util.ArrayList;
import java.util.List;

public class EditorNotificationPanel extends JPanel {
  public enum Status { Info, Success, Warning, Error, Promo }

  protected final JLabel myLabel = new JLabel();
  protected final JLabel myGearLabel = new JLabel();
  protected final JPanel myLinksPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final FileEditor fileEditor;
  private final Status status;
  private final List<HyperlinkLabel> actionLabels = new ArrayList<>();
  private String providerId;

  public EditorNotificationPanel() { this((FileEditor)null, null, Status.Info); }

  public EditorNotificationPanel(@Nullable Color backgroundColor) { this(null, backgroundColor, Status.Info); }

  public EditorNotificationPanel(@NotNull Status status) { this(null, null, status); }

  public EditorNotificationPanel(@Nullable Color backgroundColor, @NotNull Status status) { this(null, backgroundColor, status); }

  public EditorNotificationPanel(@Nullable FileEditor fileEditor, @NotNull Status status) { this(fileEditor, null, status); }

  public EditorNotificationPanel(@Nullable FileEditor fileEditor, @Nullable Color backgroundColor, @Nullable Status status) {
    super(new BorderLayout());
    this.fileEditor = fileEditor;
    // The status is only stored here; the IDE class also picks the panel's background from it when
    // no colour is given.
    this.status = status == null ? Status.Info : status;
    if (backgroundColor != null) setBackground(backgroundColor);
    add(myLabel, BorderLayout.CENTER);
    add(myLinksPanel, BorderLayout.EAST);
    add(myGearLabel, BorderLayout.WEST);
  }

  public @Nullable FileEditor getFileEditor() { return fileEditor; }

  public @NotNull Status getStatus() { return status; }

  public void setText(@Nullable String text) { myLabel.setText(text); }

  public @NotNull EditorNotificationPanel text(@NotNull String text) { setText(text); return this; }

  public String getText() { return myLabel.getText(); }

  public @NotNull EditorNotificationPanel icon(@NotNull Icon icon) { myGearLabel.setIcon(icon); return this; }

  /**
   * Always null in this stub, since nothing sets it; in the IDE the banner service fills it in
   * with the id of the provider that made the panel.
   */
  public @Nullable String getProviderId() { return providerId; }

  public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull Runnable action) { return createActionLabel(text, action, true); }

  /**
   * showInIntentionMenu is ignored in this stub; in the IDE class it decides whether the link is
   * also offered as an intention action for the editor.
   */
  public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull Runnable action, boolean showInIntentionMenu) {
    HyperlinkLabel label = new HyperlinkLabel(text);
    label.addHyperlinkListener(e -> action.run());
    myLinksPanel.add(label);
    actionLabels.add(label);
    return label;
  }

  /** A link that runs the registered action [actionId] in the data context of this panel. */
  public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull String actionId) {
    return createActionLabel(text, actionId, true);
  }

  public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull String actionId, boolean showInIntentionMenu) {
    return createActionLabel(text, () -> {
      AnAction action = ActionManager.getInstance().getAction(actionId);
      if (action == null) return;
      DataContext dataContext = com.intellij.ide.DataManager.getInstance().getDataContext(this);
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, ActionPlaces.UNKNOWN, dataContext);
      action.update(event);
      if (event.getPresentation().isEnabledAndVisible()) action.actionPerformed(event);
    }, showInIntentionMenu);
  }

  @Override
  public String toString() { return "EditorNotificationPanel(" + status + ": " + getText() + ")"; }
}
