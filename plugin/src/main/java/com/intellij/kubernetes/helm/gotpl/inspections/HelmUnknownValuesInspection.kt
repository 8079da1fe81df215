/*
 * Builds, for each inspected file, a HelmUnknownValuesVisitor from the project's
 * HelmGoTemplateResolver and the problems holder; isOnTheFly is ignored, so editor and batch runs
 * behave alike.
 */
package com.intellij.kubernetes.helm.gotpl.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.helm.gotpl.model.HelmGoTemplateResolver
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElementVisitor

class HelmUnknownValuesInspection : LocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        val project = holder.project
        val resolver = project.service<HelmGoTemplateResolver>()
        return HelmUnknownValuesVisitor(resolver, holder)
    }
}
