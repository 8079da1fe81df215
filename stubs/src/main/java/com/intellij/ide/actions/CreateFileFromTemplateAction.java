/* Stand-in for the IDE host: the action that creates a file from the file template of a chosen kind in the
   selected directory. No dialog is shown: it prints the title and kinds the subclass builds, takes the first
   kind and the name the next input dialog answers (Messages.queueInput), and writes NAME.EXT from the internal
   file template of the kind (fileTemplates/internal/TEMPLATE.EXT.ft), with ${NAME} replaced by the name. */
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class CreateFileFromTemplateAction extends AnAction {
  /**
   * Only internal templates with these four extensions are tried, in this order, unlike the
   * platform action, which looks the template up through the file template manager whatever its
   * extension.
   */
  private static final String[] TEMPLATE_EXTENSIONS = {"yaml", "yml", "json", "txt"};

  protected abstract void buildDialog(@NotNull Project project, @NotNull PsiDirectory directory, @NotNull CreateFileFromTemplateDialog.Builder builder);

  protected abstract String getActionName(@Nullable PsiDirectory directory, @NotNull String newName, @Nullable String templateName);

  private static @Nullable PsiDirectory getDirectory(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    if (project == null || file == null) return null;
    VirtualFile dir = file.isDirectory() ? file : file.getParent();
    return dir == null ? null : PsiManager.getInstance(project).findDirectory(dir);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(getDirectory(e) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    PsiDirectory directory = getDirectory(e);
    if (project == null || directory == null) return;
    List<String[]> kinds = new ArrayList<>();
    String[] title = {""};
    buildDialog(project, directory, new CreateFileFromTemplateDialog.Builder() {
      @Override public @NotNull CreateFileFromTemplateDialog.Builder setTitle(@NotNull String text) { title[0] = text; return this; }

      @Override public @NotNull CreateFileFromTemplateDialog.Builder addKind(@NotNull String kind, @Nullable Icon icon, @NotNull String templateName) {
        kinds.add(new String[]{kind, templateName});
        return this;
      }
    });
    System.out.println("[dialog] " + title[0] + ": " + String.join(", ", kinds.stream().map(kind -> kind[0]).toList()));
    if (kinds.isEmpty()) return;
    // Unlike the platform, which shows a dialog to choose the kind and type the name, this stub
    // always takes the first kind added and asks for the name in a plain input dialog.
    String name = Messages.showInputDialog(project, "Name:", title[0], null);
    if (name == null || name.isBlank()) return;
    String templateName = kinds.get(0)[1];
    for (String extension : TEMPLATE_EXTENSIONS) {
      String text = readTemplate("fileTemplates/internal/" + templateName + "." + extension + ".ft");
      if (text == null) continue;
      // Only ${NAME} is replaced here, while the platform fills templates through its Velocity
      // engine with more variables and directives.
      String content = text.replace("${NAME}", name);
      VirtualFile[] created = new VirtualFile[1];
      WriteCommandAction.runWriteCommandAction(project, getActionName(directory, name, templateName), null, () -> {
        try {
          created[0] = directory.getVirtualFile().createChildData(this, name + "." + extension);
          created[0].setBinaryContent(content.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException ex) {
          throw new UncheckedIOException(ex);
        }
      });
      FileEditorManager.getInstance(project).openFile(created[0], true);
      return;
    }
    System.out.println("[dialog] " + title[0] + ": no file template " + templateName);
  }

  private @Nullable String readTemplate(@NotNull String path) {
    try (InputStream stream = getClass().getClassLoader().getResourceAsStream(path)) {
      return stream == null ? null : new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return null;
    }
  }
}
