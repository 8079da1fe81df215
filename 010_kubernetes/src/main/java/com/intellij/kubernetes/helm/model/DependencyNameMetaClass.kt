/*
 * Provides validation and completion for the chart name of a Helm dependency entry in YAML. Both
 * paths find the enclosing mapping and resolve its sibling "repository" value through
 * HelmDependencyRepository. Chart lookups run inside ApplicationUtil.runWithCheckCanceled with the
 * current progress indicator, so they stop when the surrounding operation is cancelled. Validation
 * warns when the repository reports no matching chart. Completion offers that repository's chart
 * names, falling back to every chart in HelmIndex.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.progress.ProgressManager
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import java.util.Collections

internal class DependencyNameMetaClass(def: Definition) : YamlStringType() {

    companion object {
        /**
         * Insert handler for names drawn from a known repository, set up with the key "name";
         * entries from the index fallback use FullDependencyInsertHandler instead.
         */
        private object DependencyNameInsertHandler : SimpleKeyValueInsertHandler(
            keyToInsert = "name"
        )
    }

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        // No warning is raised when there is no enclosing mapping, the repository value is absent
        // or unresolved, or the chart name is empty.
        val dependencyMapping = scalarValue.getTypedAncestorOrSelf<YAMLMapping>() ?: return
        val repository = HelmDependencyRepository.get(dependencyMapping.getKeyValueByKeyIgnoreSpaces("repository")?.effectiveValueText)
            ?: return
        val chartName = scalarValue.effectiveText.takeIf { it.isNotEmpty() }
            ?: return
        val charts = ApplicationUtil.runWithCheckCanceled(
            { getCharts(repository, chartName) },
            ProgressManager.getInstance().progressIndicator
        )
        // A null result produces no warning; only a non-null empty list is reported as a chart
        // missing from the repository.
        if (charts != null && charts.isEmpty()) {
            holder.registerProblem(
                scalarValue,
                KubernetesBundle.message("HelmChartUnknownValuesInspection.cannot.find.chart.in.repository.message"),
                ProblemHighlightType.WARNING
            )
        }
    }

    override fun getValueLookups(
        scalarValue: YAMLScalar,
        completionContext: CompletionContext?
    ): MutableList<out LookupElement> {
        val dependencyMapping = scalarValue.getTypedAncestorOrSelf<YAMLMapping>() ?: return Collections.emptyList()
        // The repository may be null here; completion then skips the repository-specific step and
        // goes straight to the index.
        val repository = HelmDependencyRepository.get(dependencyMapping.getKeyValueByKeyIgnoreSpaces("repository")?.effectiveValueText)
        return ApplicationUtil.runWithCheckCanceled({
            val index = HelmIndex.getInstance()
            // Only an invocation count of exactly 1 queries the repository; a count of 2 or a null
            // context yields null.
            val repoSpecificLookups =
                if (repository != null && completionContext?.invocationCount == 1) getChartNames(repository)
                    ?.map { chartName ->
                        LookupElementBuilder.create(chartName)
                            .withInsertHandler(DependencyNameInsertHandler)
                    }
                else null // chart names of a known repository are offered on basic completion only
            // Falls back to the index when repository names are null or empty; charts whose id is
            // null are dropped, and the tail shows the latest version or "no version".
            repoSpecificLookups?.takeIf { it.isNotEmpty() }?.toMutableList() ?: index
                .allCharts
                .mapNotNull { chart ->
                    LookupElementBuilder
                        .create(chart)
                        .withLookupString(chart.id ?: return@mapNotNull null)
                        .withPresentableText(chart.id.toString())
                        .withTailText(" (${chart.relationships?.latestChartVersion?.data?.version ?: "no version"})")
                        .withTypeText(chart.attributes?.description, true)
                        .withInsertHandler(FullDependencyInsertHandler)
                }
                .toMutableList()
        }, ProgressManager.getInstance().progressIndicator)
    }
}
