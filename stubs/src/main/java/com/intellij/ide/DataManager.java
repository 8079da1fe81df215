/* Stand-in for the IDE host: the data context of a component. It walks from the component up to its root
   and asks each UiDataProvider / DataProvider on the way (nearest first), then the uiDataRule extensions,
   then the open project. */
package com.intellij.ide;

import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.actionSystem.impl.SnapshotDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostApplication;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.List;

public class DataManager {
  private static final DataManager INSTANCE = new DataManager();

  public static @NotNull DataManager getInstance() { return INSTANCE; }

  public static void registerDataProvider(@NotNull JComponent component, @NotNull DataProvider provider) {
    component.putClientProperty(DataManagerKeys.DATA_PROVIDER, provider);
  }

  public static @Nullable DataProvider getDataProvider(@NotNull JComponent component) {
    return (DataProvider)component.getClientProperty(DataManagerKeys.DATA_PROVIDER);
  }

  public @NotNull DataContext getDataContext(@Nullable Component component) {
    SnapshotDataContext context = new SnapshotDataContext(projectContext());
    if (component != null) context.set(PlatformCoreDataKeys.CONTEXT_COMPONENT, component);
    for (Component c = component; c != null; c = c.getParent()) {
      if (c instanceof UiDataProvider provider) provider.uiDataSnapshot(context);
      if (c instanceof DataProvider provider) context.uiDataSnapshot(provider);
      if (c instanceof JComponent jc) {
        Object uiProvider = jc.getClientProperty(DataManagerKeys.UI_DATA_PROVIDER);
        if (uiProvider instanceof UiDataProvider provider) provider.uiDataSnapshot(context);
        Object dataProvider = jc.getClientProperty(DataManagerKeys.DATA_PROVIDER);
        if (dataProvider instanceof DataProvider provider) context.uiDataSnapshot(provider);
      }
    }
    applyRules(context);
    return context;
  }

  /** The data context of the focused component, or of the open project when nothing has the focus. */
  /** The data context of the focused component, when it is known (here: at once). */
  public @NotNull org.jetbrains.concurrency.Promise<DataContext> getDataContextFromFocusAsync() {
    return org.jetbrains.concurrency.Promises.resolvedPromise(getDataContext());
  }

  public @NotNull DataContext getDataContext() {
    return getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
  }

  /** Applies the uiDataRule extensions of plugin.xml to [context]. */
  public static void applyRules(@NotNull SnapshotDataContext context) {
    if (!(ApplicationManager.getApplication() instanceof HostApplication application)) return;
    List<Object> rules = application.extensions("com.intellij.uiDataRule");
    for (Object rule : rules) {
      if (rule instanceof UiDataRule dataRule) dataRule.uiDataSnapshot(context, context);
    }
  }

  private static @NotNull DataContext projectContext() {
    return dataId -> {
      if (!CommonDataKeys.PROJECT.is(dataId) || ApplicationManager.getApplication() == null) return null;
      Project[] projects = ProjectManager.getInstance().getOpenProjects();
      return projects.length > 0 ? projects[0] : null;
    };
  }
}
