/* Stand-in for the IDE host: marks a template language (text with embedded directives). */
package com.intellij.psi.templateLanguages;

public interface TemplateLanguage { }
