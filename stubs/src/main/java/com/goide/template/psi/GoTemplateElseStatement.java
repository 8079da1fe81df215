/* Stand-in for the IDE host: an else branch ({{ else }}). */
package com.goide.template.psi;


public interface GoTemplateElseStatement extends GoTemplateStatement {
}
