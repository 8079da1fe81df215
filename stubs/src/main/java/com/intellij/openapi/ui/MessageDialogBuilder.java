/* Stand-in for the IDE host: builds a confirmation dialog; asking prints it and answers yes / OK. */
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Component;

public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
  protected final String title;
  protected final String message;
  protected String yesText = "Yes";
  protected String noText = "No";
  protected Icon icon;
  protected DoNotAskOption doNotAskOption;

  protected MessageDialogBuilder(@NotNull String title, @NotNull String message) {
    this.title = title;
    this.message = message;
  }

  public static @NotNull OkCancelDialogBuilder okCancel(@NotNull String title, @NotNull String message) { return new OkCancelDialogBuilder(title, message); }

  @SuppressWarnings("unchecked")
  private T self() { return (T)this; }

  public @NotNull T yesText(@NotNull String yesText) {
    this.yesText = yesText;
    return self();
  }

  public @NotNull T noText(@NotNull String noText) {
    this.noText = noText;
    return self();
  }

  public @NotNull T icon(@Nullable Icon icon) {
    this.icon = icon;
    return self();
  }

  public @NotNull T asWarning() { return self(); }

  public @NotNull T help(@Nullable String helpId) { return self(); }

  /**
   * Always answers yes without asking. The icon, the no text and the do-not-ask option are never
   * consulted.
   */
  protected boolean answer() {
    Messages.print(title, message + " [" + yesText + "]");
    return true;
  }

  public static final class YesNo extends MessageDialogBuilder<YesNo> {
    private YesNo(@NotNull String title, @NotNull String message) { super(title, message); }

    public boolean ask(@Nullable Project project) { return answer(); }

    public boolean ask(@Nullable Component parentComponent) { return answer(); }
  }

  public static final class YesNoCancel extends MessageDialogBuilder<YesNoCancel> {
    private YesNoCancel(@NotNull String title, @NotNull String message) { super(title, message); }

    public @NotNull YesNoCancel cancelText(@NotNull String cancelText) { return this; }

    public int show(@Nullable Project project) {
      answer();
      return Messages.YES;
    }

    public int show(@Nullable Component parentComponent) {
      answer();
      return Messages.YES;
    }
  }
}
