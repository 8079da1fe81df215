/* Stand-in for the IDE host: marks the file type of a template language (text with embedded directives). */
package com.intellij.openapi.fileTypes;

public interface TemplateLanguageFileType { }
