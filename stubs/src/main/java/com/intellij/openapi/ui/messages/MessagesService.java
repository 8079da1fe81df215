/* Stand-in for the IDE host: the service behind Messages; a choose dialog answers the index of its initial value. */
package com.intellij.openapi.ui.messages;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Component;

public class MessagesService {
  private static final MessagesService INSTANCE = new MessagesService();

  public static @NotNull MessagesService getInstance() { return INSTANCE; }

  public int showChooseDialog(@Nullable Project project, @Nullable Component parentComponent, @Nullable String message, @Nullable String title,
                                           String @NotNull [] values, @Nullable String initialValue, @Nullable Icon icon) {
    System.out.println("[dialog] " + (title == null ? "" : title + ": ") + (message == null ? "" : message) + " " + String.join(", ", values));
    // An initial value absent from values yields -1, the IDE's cancelled answer; without an
    // initial value, index 0 is chosen.
    return initialValue != null ? java.util.Arrays.asList(values).indexOf(initialValue) : values.length > 0 ? 0 : -1;
  }
}
