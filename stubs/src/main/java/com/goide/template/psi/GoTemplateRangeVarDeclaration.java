/* Stand-in for the IDE host: the variable declaration of a range ($i, $v := range ...). */
package com.goide.template.psi;


public interface GoTemplateRangeVarDeclaration extends GoTemplateVarDeclaration {
}
