/* Stand-in for the IDE host: a string literal ("...") of a Go template. */
package com.goide.template.psi;


public interface GoTemplateStringLiteral extends GoTemplateCompositeElement {
}
