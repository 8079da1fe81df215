/* Stand-in for the IDE host: adds options of its own to a target (a data source): it loads them from the target,
   stores them into it, and gives the editor that shows them on the target's settings page. */
package com.intellij.database.dataSource;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.util.function.Consumer;
import java.util.function.Supplier;

public interface DbOptionProvider<T, Target> {
  ExtensionPointName<DbOptionProvider<?, ?>> EP_NAME = ExtensionPointName.create("com.intellij.database.dbOptionProvider");

  boolean isApplicable(@NotNull Target target);

  @NotNull String getDisplayName();

  default String getDescription() { return getDisplayName(); }

  T load(Target target);

  void store(@NotNull Target target, T value);

  @NotNull EditorDesc<T> getEditor(@NotNull Target target, @NotNull DataContext dataContext);

  default @NotNull UiLocation getLocation() { return UiLocation.NEW_TAB; }

  /** Where the editor stands on the settings page. */
  enum UiLocation { NEW_TAB, OPTIONS_TAB, GENERAL_TAB }

  /** The editor of the options: its component, how it takes a value and how it gives the edited one. */
  final class EditorDesc<T> {
    private final JComponent myComponent;
    private final Consumer<? super @NotNull T> mySetter;
    private final Supplier<? extends T> myGetter;

    public EditorDesc(@NotNull JComponent component, @NotNull Consumer<? super @NotNull T> setter, @NotNull Supplier<? extends T> getter) {
      myComponent = component;
      mySetter = setter;
      myGetter = getter;
    }

    public @NotNull JComponent getComponent() { return myComponent; }

    /** Shows [value] in the editor (nothing to show when it is null). */
    public void reset(T value) { if (value != null) mySetter.accept(value); }

    public T getValue() { return myGetter.get(); }
  }

  /** An option provider of data sources. */
  abstract class LocalDataSourceOptionProvider<T> implements DbOptionProvider<T, LocalDataSource> {
    /** Loads the options of [dataSource] into a new editor and stores what the editor gives back. */
    public void edit(@NotNull LocalDataSource dataSource, @NotNull DataContext dataContext) {
      EditorDesc<T> editor = getEditor(dataSource, dataContext);
      editor.reset(load(dataSource));
      store(dataSource, editor.getValue());
    }
  }
}
