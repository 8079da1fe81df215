/*
 * Resolves a Go template field chain in a Helm template to an ObjectPath, the names leading from
 * the root data object to that field. A field's base comes from its qualifier expression if it has
 * one. Otherwise it comes from the nearest enclosing with or range statement that rebinds the dot,
 * and failing that from ROOT. Qualifiers are followed recursively through variables, nested field
 * chains and parenthesised pipelines, and a variable leads back to the pipeline that assigned it.
 * Range scopes and range-assigned values get an "<iter>" segment for the element, and anything
 * that cannot be traced becomes UNKNOWN.
 */
package com.intellij.kubernetes.helm.model

import com.goide.template.psi.GoTemplateElseStatement
import com.goide.template.psi.GoTemplateExpression
import com.goide.template.psi.GoTemplateFieldChainExpr
import com.goide.template.psi.GoTemplateParenthesesExpr
import com.goide.template.psi.GoTemplatePipeline
import com.goide.template.psi.GoTemplateRangeStatement
import com.goide.template.psi.GoTemplateRangeVarDeclaration
import com.goide.template.psi.GoTemplateStatement
import com.goide.template.psi.GoTemplateVarDeclaration
import com.goide.template.psi.GoTemplateVarDefinition
import com.goide.template.psi.GoTemplateVariableExpr
import com.goide.template.psi.GoTemplateWithStatement
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Example: in {{ with .Values }}{{ .image.tag }}{{ end }}, tag's qualifier is .image, which has no
 * qualifier of its own, so the with pipeline supplies Values and then image and tag are appended.
 */
fun getObjectPath(field: GoTemplateFieldChainExpr): ObjectPath {
    val basePath = field.qualifier?.let { getObjectPath(it) } ?: findUpperScopeStatement(field)?.let { getObjectPathFromScopeStatement(it) } ?: ObjectPath.ROOT
    val name = field.identifier.text
    return basePath.append(name)
}

private fun getObjectPath(expr: GoTemplateExpression): ObjectPath {
    return when (expr) {
        is GoTemplateVariableExpr -> getObjectPath(expr)
        is GoTemplateFieldChainExpr -> getObjectPath(expr)
        is GoTemplateParenthesesExpr -> expr.pipeline?.let { getObjectPath(it) } ?: ObjectPath.UNKNOWN
        else -> ObjectPath.UNKNOWN
    }
}

/**
 * Walks outward one statement at a time. A with or range statement is skipped when the element
 * sits inside its own pipeline (e.g. .Values in with .Values.x), because that pipeline is
 * evaluated against the outer dot.
 */
private fun findUpperScopeStatement(contextElement: PsiElement): GoTemplateStatement? {
    val parentStatement = PsiTreeUtil.getParentOfType(contextElement, GoTemplateStatement::class.java) ?: return null
    val scopeStatement = parentStatement
    if (scopeStatement is GoTemplateWithStatement || scopeStatement is GoTemplateRangeStatement) {
        // Reached after climbing out of an else branch: inside else the dot is not rebound, so
        // this with or range statement is skipped as well.
        if (contextElement is GoTemplateElseStatement) {
            return findUpperScopeStatement(parentStatement)
        }
        val pipelineStatement: GoTemplatePipeline? = if (scopeStatement is GoTemplateWithStatement) {
            getPipelineFromWithStatement(scopeStatement)
        } else {
            (scopeStatement as? GoTemplateRangeStatement)?.pipeline
        }
        return if (pipelineStatement != null && !PsiTreeUtil.isAncestor(pipelineStatement, contextElement, false)) {
            parentStatement
        } else {
            findUpperScopeStatement(parentStatement)
        }
    }
    return findUpperScopeStatement(parentStatement)
}

fun getPipelineFromWithStatement(scopeStatement: GoTemplateWithStatement): GoTemplatePipeline? {
    return scopeStatement.pipeline ?: scopeStatement.varDeclaration?.pipeline
}

private fun getObjectPath(varExpr: GoTemplateVariableExpr): ObjectPath {
    val variable = varExpr.variable
    // The bare dollar variable always refers to the root data object.
    if (variable.text == "$") {
        return ObjectPath.ROOT
    }
    return when (val pointedElement = varExpr.reference.resolve()) {
        is GoTemplateVarDefinition -> getObjectPathFromVariableAssignment(pointedElement)
        else -> ObjectPath.UNKNOWN
    }
}

private fun getObjectPathFromVariableAssignment(varElement: GoTemplateVarDefinition): ObjectPath {
    val varAssignment = varElement.parent as? GoTemplateVarDeclaration
            ?: return ObjectPath.UNKNOWN

    // With two range variables, as in range $k, $v := .list, the first one holds the key or index,
    // which has no object path.
    if (varAssignment is GoTemplateRangeVarDeclaration
            && varAssignment.varDefinitionList.size > 1
            && varElement == varAssignment.varDefinitionList.firstOrNull()) {
        return ObjectPath.UNKNOWN
    }

    return varAssignment.pipeline
            ?.let {
                getObjectPath(it)
                        .let {
                            // For range $v := .list, $v gets the path of list plus "<iter>",
                            // standing for one element.
                            if (varAssignment is GoTemplateRangeVarDeclaration) {
                                it.append("<iter>")
                            } else {
                                it
                            }
                        }
            }
            ?: ObjectPath.UNKNOWN
}

private fun getObjectPathFromScopeStatement(scopeStatement: GoTemplateStatement): ObjectPath {
    return when {
        // A with statement may hold its pipeline directly or inside a declaration such as with $x
        // := .a.
        scopeStatement is GoTemplateWithStatement && getPipelineFromWithStatement(scopeStatement) != null -> getObjectPath(getPipelineFromWithStatement(scopeStatement)!!)
        scopeStatement is GoTemplateRangeStatement && scopeStatement.pipeline != null -> getObjectPath(scopeStatement.pipeline!!)
                .append("<iter>")
        else -> ObjectPath.UNKNOWN
    }
}

/**
 * Only the last expression of the pipeline determines the path, and an empty pipeline gives
 * UNKNOWN.
 */
private fun getObjectPath(pipeline: GoTemplatePipeline): ObjectPath {
    return pipeline.expressionList
            .takeIf { it.isNotEmpty() }
            ?.last()
            ?.let(::getObjectPath)
            ?: ObjectPath.UNKNOWN
}
