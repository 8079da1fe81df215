/* Stand-in for the IDE host: a part of the code folding settings page (registered in plugin.xml). */
package com.intellij.application.options.editor;

import com.intellij.openapi.options.UnnamedConfigurable;

public interface CodeFoldingOptionsProvider extends UnnamedConfigurable {
}
