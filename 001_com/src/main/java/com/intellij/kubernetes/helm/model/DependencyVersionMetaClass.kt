/*
 * Validates and completes the version of a Helm dependency entry, reading the sibling "name" and
 * "repository" keys of the same YAML mapping. Validation runs in stages, and each stage can end
 * it. Charts are loaded for the repository and name with cancelation checks, the text is parsed as
 * an NPM-style semver requirement, and the requirement must match at least one chart version.
 * Finally a version equal to the text is checked for a deprecated flag. Completion needs both keys
 * and loads lookups for that chart the same way.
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
import com.vdurmont.semver4j.Requirement
import com.vdurmont.semver4j.SemverException
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import java.util.concurrent.Callable

class DependencyVersionMetaClass(def: Definition): YamlStringType() {

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        val dependencyNode = getTypedAncestorOrSelf<YAMLMapping>(scalarValue) ?: return
        val repository = HelmDependencyRepository[dependencyNode.getKeyValueByKeyIgnoreSpaces("repository")?.effectiveValueText]
            ?: return
        val chartName = dependencyNode.getKeyValueByKeyIgnoreSpaces("name")?.effectiveValueText ?: return
        val charts = ApplicationUtil.runWithCheckCanceled(
            Callable { loadCharts(repository, chartName) },
            ProgressManager.getInstance().progressIndicator
        )
        // Without a chart list there is nothing to compare against, so a null or empty result
        // skips all version checks.
        if(charts == null || charts.isEmpty()) return

        // A malformed requirement is reported with the parser's own message, falling back to a
        // bundle text when it has none; any other exception ends validation silently.
        val semVerRequirement = try {
            Requirement.buildNPM(scalarValue.effectiveText)
        } catch (se: SemverException) {
            holder.registerProblem(
                scalarValue,
                se.message ?: KubernetesBundle.getText("HelmChartUnknownValuesInspection.invalid.semver.requirement.message"),
                ProblemHighlightType.GENERIC_ERROR_OR_WARNING
            )
            return
        } catch (ignore: Exception) { return }

        // Versions are tried in list order, and the first one that satisfies the requirement stops
        // the search; a version the library cannot parse counts as non-matching. Example: the
        // requirement "^1.2.0" is satisfied by 1.3.0 but not by 2.0.0.
        val firstVersion = charts.asSequence()
            .mapNotNull { it.version }
            .firstOrNull { try { semVerRequirement.isSatisfiedBy(it) } catch (e: SemverException) { false }}
            ?: run {
                holder.registerProblem(
                    scalarValue,
                    KubernetesBundle.getText("HelmChartUnknownValuesInspection.no.suitable.chart.message"),
                    ProblemHighlightType.WARNING
                )
                return
            }

        // Only a plain version equal to the trimmed text is checked, so a range such as "^1.2.0"
        // never marks a chart deprecated, while " 1.2.0 " matches chart version 1.2.0.
        val foundDeprecated = charts.firstOrNull { it.version == scalarValue.effectiveText!!.trim() }?.deprecated == true
        if(foundDeprecated) {
            holder.registerProblem(
                scalarValue,
                KubernetesBundle.getText("HelmChartUnknownValuesInspection.chart.deprecated.message"),
                ProblemHighlightType.LIKE_DEPRECATED
            )
        }
    }

    override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
        val dependencyNode = getTypedAncestorOrSelf<YAMLMapping>(insertedScalar) ?: return emptyList()
        val chartName = dependencyNode.getKeyValueByKeyIgnoreSpaces("name")?.effectiveValueText
            ?: return emptyList()
        val repository = HelmDependencyRepository[dependencyNode.getKeyValueByKeyIgnoreSpaces("repository")?.effectiveValueText]
            ?: return emptyList()
        // A null result from the cancelable run becomes an empty list.
        return ApplicationUtil.runWithCheckCanceled(
            Callable { loadLookups(repository, chartName) },
            ProgressManager.getInstance().progressIndicator
        ) ?: emptyList()
    }

    companion object {
        private object DependencyVersionInsertHandler: SimpleKeyValueInsertHandler(
            "version"
        )
    }

}
