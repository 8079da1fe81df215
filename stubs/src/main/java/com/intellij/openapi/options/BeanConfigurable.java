/* Stand-in for the IDE host: a settings page made of check boxes bound to properties of a bean. */
package com.intellij.openapi.options;

import com.intellij.ui.components.JBCheckBox;
import kotlin.reflect.KMutableProperty0;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

public abstract class BeanConfigurable<T> implements UnnamedConfigurable {
  private final T instance;
  private final String title;
  private final List<Field> fields = new ArrayList<>();

  private record Field(JBCheckBox checkBox, KMutableProperty0<Boolean> property) { }

  protected BeanConfigurable(@NotNull T beanInstance) { this(beanInstance, null); }

  protected BeanConfigurable(@NotNull T beanInstance, @Nullable String title) {
    this.instance = beanInstance;
    this.title = title;
  }

  protected @Nullable T getInstance() { return instance; }

  public @Nullable String getTitle() { return title; }

  protected void checkBox(@NotNull String title, @NotNull KMutableProperty0<Boolean> prop) {
    fields.add(new Field(new JBCheckBox(title, Boolean.TRUE.equals(prop.get())), prop));
  }

  @Override
  public @NotNull JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (Field field : fields) panel.add(field.checkBox());
    return panel;
  }

  @Override
  public boolean isModified() {
    for (Field field : fields) if (field.checkBox().isSelected() != Boolean.TRUE.equals(field.property().get())) return true;
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (Field field : fields) field.property().set(field.checkBox().isSelected());
  }

  @Override
  public void reset() {
    for (Field field : fields) field.checkBox().setSelected(Boolean.TRUE.equals(field.property().get()));
  }
}
