/* Stand-in for the IDE host: a dialog. Nothing is shown: show() builds the content, validates it and
   presses OK (doOKAction), so the caller's own code runs on; when validation fails the message is
   printed and the dialog closes with CANCEL. */
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  public enum IdeModalityType { IDE, PROJECT, MODELESS }

  private final Project project;
  private final Disposable disposable = Disposer.newDisposable("DialogWrapper");
  private final JPanel contentPane = new JPanel(new BorderLayout());
  private final JRootPane rootPane = new JRootPane();
  private String title = "";
  private int exitCode = CANCEL_EXIT_CODE;
  private boolean initialized;
  private boolean closed;
  private JComponent centerPanel;
  private DoNotAskOption doNotAskOption;

  protected final Action myOKAction = new AbstractAction("OK") {
    @Override
    public void actionPerformed(ActionEvent e) { doOKAction(); }
  };

  /**
   * The canBeParent and modality arguments are ignored here, since no window is ever created.
   */
  protected DialogWrapper(@Nullable Project project, boolean canBeParent, @NotNull IdeModalityType ideModalityType) {
    this.project = project;
    rootPane.setContentPane(contentPane);
  }

  protected DialogWrapper(@Nullable Project project, boolean canBeParent) { this(project, canBeParent, IdeModalityType.IDE); }

  protected DialogWrapper(@Nullable Project project) { this(project, true); }

  protected DialogWrapper(boolean canBeParent) { this((Project)null, canBeParent); }

  /** Builds the content of the dialog (the center panel). */
  protected void init() {
    if (initialized) return;
    initialized = true;
    centerPanel = createCenterPanel();
    if (centerPanel != null) contentPane.add(centerPanel, BorderLayout.CENTER);
  }

  protected @Nullable JComponent createCenterPanel() { return null; }

  public @Nullable JComponent getPreferredFocusedComponent() {
    return centerPanel instanceof DialogPanel panel ? panel.getPreferredFocusedComponent() : null;
  }

  protected @Nullable ValidationInfo doValidate() { return null; }

  protected @NotNull List<ValidationInfo> doValidateAll() {
    List<ValidationInfo> result = new ArrayList<>();
    if (centerPanel instanceof DialogPanel panel) result.addAll(panel.validateAll());
    ValidationInfo info = doValidate();
    if (info != null) result.add(info);
    return result;
  }

  /** Writes the values of the DSL panels of the dialog to their bound properties. */
  protected void applyFields() {
    if (centerPanel instanceof DialogPanel panel) panel.apply();
  }

  protected void doOKAction() {
    if (getOKAction().isEnabled()) {
      applyFields();
      close(OK_EXIT_CODE);
    }
  }

  public void doCancelAction() { close(CANCEL_EXIT_CODE); }

  /** "Shows" the dialog: presses OK at once unless validation fails. */
  public void show() {
    init();
    closed = false;
    List<ValidationInfo> problems = doValidateAll();
    // Only results that are neither warnings nor marked withOKEnabled block. Here such an error
    // prints and cancels at once, whereas the IDE shows it beside the component and keeps the
    // dialog open.
    List<ValidationInfo> errors = problems.stream().filter(info -> !info.okEnabled && !info.warning).toList();
    if (!errors.isEmpty()) {
      for (ValidationInfo error : errors) System.out.println("[dialog] " + title + ": " + error.message);
      doCancelAction();
      return;
    }
    doOKAction();
    if (!closed) doCancelAction();
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public void close(int exitCode) { close(exitCode, exitCode != CANCEL_EXIT_CODE); }

  public void close(int exitCode, boolean isOk) {
    if (closed) return;
    closed = true;
    this.exitCode = exitCode;
    // The check box always counts as unchecked here (toBeShown is true), while the IDE passes the
    // box's actual state.
    if (doNotAskOption != null && (isOk || doNotAskOption.shouldSaveOptionsOnCancel())) doNotAskOption.setToBeShown(true, exitCode);
    dispose();
  }

  protected void dispose() { Disposer.dispose(disposable); }

  public final @NotNull Disposable getDisposable() { return disposable; }

  public int getExitCode() { return exitCode; }

  public boolean isOK() { return exitCode == OK_EXIT_CODE; }

  public String getTitle() { return title; }

  public void setTitle(String title) { this.title = title; }

  protected void setOKButtonText(@NotNull String text) {
    myOKAction.putValue(Action.NAME, text);
  }

  public boolean isOKActionEnabled() { return myOKAction.isEnabled(); }

  public void setOKActionEnabled(boolean enabled) { myOKAction.setEnabled(enabled); }

  public @NotNull Action getOKAction() { return myOKAction; }

  public void setDoNotAskOption(@Nullable DoNotAskOption doNotAskOption) { this.doNotAskOption = doNotAskOption; }

  public void setErrorText(@Nullable String text) {
    // Prints the text here; the IDE shows it in the dialog's error area instead.
    if (text != null) System.out.println("[dialog] " + title + ": " + text);
  }

  protected @Nullable String getDimensionServiceKey() { return null; }

  protected @Nullable String getHelpId() { return null; }

  public @Nullable Dimension getInitialSize() { return null; }

  /**
   * Does nothing here; in the IDE it sizes the dialog window to its content.
   */
  public void pack() { }

  public @Nullable JRootPane getRootPane() { return rootPane; }
}
