/* Stand-in for the IDE host: completion in Go templates; it knows the functions built into text/template. */
package com.goide.template;

import com.intellij.codeInsight.completion.CompletionContributor;

import java.util.Set;

public class GoTemplateCompletionContributor extends CompletionContributor {
  public static final Set<String> BUILTIN_FUNCTIONS = Set.of(
    "and", "call", "html", "index", "slice", "js", "len", "not", "or", "print", "printf", "println", "urlquery",
    "eq", "ne", "lt", "le", "gt", "ge");
}
