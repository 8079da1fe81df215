/* Stand-in for the IDE host: the definition of a variable ($x := ...). */
package com.goide.template.psi;


public interface GoTemplateVarDefinition extends GoTemplateCompositeElement {
}
