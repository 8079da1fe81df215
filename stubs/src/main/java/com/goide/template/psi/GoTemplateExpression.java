/* Stand-in for the IDE host: an expression of a Go template. */
package com.goide.template.psi;


public interface GoTemplateExpression extends GoTemplateCompositeElement {
}
