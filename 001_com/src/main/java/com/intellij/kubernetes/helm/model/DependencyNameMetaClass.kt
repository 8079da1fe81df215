/*
 * Validates and completes the chart name of a Helm dependency entry in YAML. Both methods find the
 * enclosing mapping of the scalar, read its "repository" key and resolve it through
 * HelmDependencyRepository. They then run the chart or lookup load through
 * ApplicationUtil.runWithCheckCanceled with the current progress indicator, so canceling that
 * indicator stops the work. Completion passes the resolved repository, which may be null, straight
 * to loadLookups.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.progress.ProgressManager
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import java.util.concurrent.Callable

class DependencyNameMetaClass(def: Definition): YamlStringType() {

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        // The nearest enclosing mapping is the dependency entry whose sibling keys are read; a
        // scalar with no mapping around it is skipped.
        val dependencyNode = getTypedAncestorOrSelf<YAMLMapping>(scalarValue) ?: return
        val repository = HelmDependencyRepository[dependencyNode.getKeyValueByKeyIgnoreSpaces("repository")?.effectiveValueText]
            ?: return
        // An empty or missing name gives no warning, so a half-typed entry is not flagged.
        val chartName = scalarValue.effectiveText?.takeIf { it.isNotEmpty() } ?: return
        val charts = ApplicationUtil.runWithCheckCanceled(
            Callable { loadCharts(repository, chartName) },
            ProgressManager.getInstance().progressIndicator
        )
        // A null result yields no warning; only an empty list from loadCharts is reported as a
        // chart that cannot be found in the repository.
        if(charts == null || charts.isNotEmpty()) return

        holder.registerProblem(
            scalarValue,
            KubernetesBundle.getText("HelmChartUnknownValuesInspection.cannot.find.chart.in.repository.message"),
            ProblemHighlightType.WARNING
        )
    }

    override fun getValueLookups(scalarValue: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
        val dependencyNode = getTypedAncestorOrSelf<YAMLMapping>(scalarValue) ?: return emptyList()
        val repository = HelmDependencyRepository[dependencyNode.getKeyValueByKeyIgnoreSpaces("repository")?.effectiveValueText]
        return ApplicationUtil.runWithCheckCanceled(
            Callable { loadLookups(repository, completionContext) },
            ProgressManager.getInstance().progressIndicator
        )
    }

    companion object {
        private object DependencyNameInsertHandler: SimpleKeyValueInsertHandler(
            "name"
        )
    }

}
