/* Stand-in for the IDE host: the usual base of documentation providers (every member answers "nothing"). */
package com.intellij.lang.documentation;

public abstract class AbstractDocumentationProvider extends DocumentationProviderEx { }
