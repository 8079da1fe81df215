/* Stand-in for the IDE host: a statement of a Go template ({{ ... }}). */
package com.goide.template.psi;


public interface GoTemplateStatement extends GoTemplateCompositeElement {
}
