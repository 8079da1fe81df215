/* Stand-in for the IDE host: message dialogs. Nothing is shown: each dialog prints its title and message
   and answers its default (OK / Yes, the initial value of an input dialog). Answers for input dialogs can
   be queued with queueInput(...). */
package com.intellij.openapi.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Component;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  private static final ConcurrentLinkedQueue<String> INPUTS = new ConcurrentLinkedQueue<>();

  /** Queues the answer of the next input or password dialog. */
  public static void queueInput(@NotNull String answer) { INPUTS.add(answer); }

  static void print(@Nullable String title, @Nullable String message) {
    System.out.println("[dialog] " + (title == null ? "" : title + ": ") + (message == null ? "" : message));
  }

  public static @NotNull String getOkButton() { return "OK"; }

  public static @NotNull String getCancelButton() { return "Cancel"; }

  public static @NotNull Icon getWarningIcon() { return AllIcons.General.BalloonWarning; }

  public static void showInfoMessage(@Nullable String message, @Nullable String title) { print(title, message); }

  public static void showInfoMessage(@Nullable Project project, @Nullable String message, @Nullable String title) { print(title, message); }

  public static void showInfoMessage(@NotNull Component component, @Nullable String message, @Nullable String title) { print(title, message); }

  /**
   * Always answers YES after printing; the button texts and the icon are ignored.
   */
  public static int showYesNoCancelDialog(@Nullable Component parent, @Nullable String message, @Nullable String title, @NotNull String yes, @NotNull String no,
                                          @NotNull String cancel, @Nullable Icon icon) {
    print(title, message);
    return YES;
  }

  public static int showYesNoCancelDialog(@Nullable Project project, @Nullable String message, @Nullable String title, @NotNull String yes, @NotNull String no,
                                          @NotNull String cancel, @Nullable Icon icon) {
    print(title, message);
    return YES;
  }

  public static int showYesNoCancelDialog(@Nullable Project project, @Nullable String message, @Nullable String title, @Nullable Icon icon) {
    print(title, message);
    return YES;
  }

  private static @Nullable String input(@Nullable String title, @Nullable String message, @Nullable String initialValue, @Nullable InputValidator validator) {
    print(title, message);
    // Queued answers are taken oldest first, one per input or password dialog. With none queued,
    // the initial value is the answer. A validator that rejects it gives null at once, where the
    // IDE keeps the dialog open until the input is valid or cancelled.
    String answer = INPUTS.poll();
    if (answer == null) answer = initialValue;
    if (answer == null) return null;
    if (validator != null && !(validator.checkInput(answer) && validator.canClose(answer))) return null;
    return answer;
  }

  public static @Nullable String showInputDialog(@Nullable String message, @Nullable String title, @Nullable Icon icon) { return input(title, message, null, null); }

  public static @Nullable String showInputDialog(@Nullable Project project, @Nullable String message, @Nullable String title, @Nullable Icon icon) {
    return input(title, message, null, null);
  }

  public static @Nullable String showInputDialog(@Nullable Project project, @Nullable String message, @Nullable String title, @Nullable Icon icon,
                                                 @Nullable String initialValue, @Nullable InputValidator validator) {
    return input(title, message, initialValue, validator);
  }

  public static @Nullable String showInputDialog(@NotNull Component parent, @Nullable String message, @Nullable String title, @Nullable Icon icon,
                                                 @Nullable String initialValue, @Nullable InputValidator validator) {
    return input(title, message, initialValue, validator);
  }

  public static @Nullable String showInputDialog(@Nullable String message, @Nullable String title, @Nullable Icon icon,
                                                 @Nullable String initialValue, @Nullable InputValidator validator) {
    return input(title, message, initialValue, validator);
  }

  public static @Nullable String showPasswordDialog(@Nullable Project project, @Nullable String message, @Nullable String title, @Nullable Icon icon) {
    return input(title, message, null, null);
  }

  public static @Nullable String showPasswordDialog(@Nullable String message, @Nullable String title) { return input(title, message, null, null); }
}
