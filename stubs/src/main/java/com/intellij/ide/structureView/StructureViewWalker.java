/* Stand-in for the IDE host: walks the tree of a structure view the way the view shows it, depth first from the
   root, so that a runner can print it. */
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BiConsumer;

public final class StructureViewWalker {
  private StructureViewWalker() { }

  /** Calls [visitor] with every node of the builder's tree and its depth (the root has depth 0). */
  public static void walk(@NotNull TreeBasedStructureViewBuilder builder, @Nullable Editor editor,
                          @NotNull BiConsumer<StructureViewTreeElement, Integer> visitor) {
    StructureViewModel model = builder.createStructureViewModel(editor);
    try {
      walk(model.getRoot(), 0, visitor);
    }
    finally {
      model.dispose();
    }
  }

  /** One line for [element]: its text and, after a dash, its location. */
  public static @NotNull String describe(@NotNull StructureViewTreeElement element) {
    com.intellij.navigation.ItemPresentation presentation = element.getPresentation();
    String text = presentation.getPresentableText();
    String location = presentation.getLocationString();
    return (text == null ? "" : text) + (location == null || location.isEmpty() ? "" : " - " + location);
  }

  public static void walk(@NotNull StructureViewTreeElement element, int depth, @NotNull BiConsumer<StructureViewTreeElement, Integer> visitor) {
    visitor.accept(element, depth);
    for (StructureViewTreeElement child : element.getChildren()) {
      walk(child, depth + 1, visitor);
    }
  }
}
