/* Stand-in for the IDE host: a document with the host's extra operations (bulk updates). */
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Document;

public interface DocumentEx extends Document {
}
