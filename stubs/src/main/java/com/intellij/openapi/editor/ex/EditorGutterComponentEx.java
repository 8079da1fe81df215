/* Stand-in for the IDE host: the gutter of an editor (line numbers, icons); here a plain component. */
package com.intellij.openapi.editor.ex;

import javax.swing.*;

public abstract class EditorGutterComponentEx extends JComponent {
}
