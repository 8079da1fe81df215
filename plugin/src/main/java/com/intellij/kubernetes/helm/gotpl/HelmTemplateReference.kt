package com.intellij.kubernetes.helm.gotpl

import com.intellij.kubernetes.helm.TemplateReference

/**
 * A reference from a template name (`include "x"`, `template "x"`, `define "x"`) to the name of its definition.
 */
typealias HelmTemplateReference = TemplateReference
