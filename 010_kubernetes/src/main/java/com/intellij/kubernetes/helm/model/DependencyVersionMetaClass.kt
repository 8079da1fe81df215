/*
 * Supplies completion and validation for the version value of a Helm chart dependency entry. Both
 * paths first climb from the scalar to its enclosing YAML mapping and read the sibling name and
 * repository keys. The repository text is resolved through HelmDependencyRepository, and getCharts
 * fetches that chart's published versions inside a cancellable call. Completion turns each version
 * into a lookup item, and validation checks the typed text as an npm-style range against those
 * versions.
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
import com.intellij.kubernetes.helm.dependencies.dto.RepoChartDto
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

class DependencyVersionMetaClass(def: Definition) : YamlStringType() {

    override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): MutableList<LookupElement> {
        // If any step fails, such as no enclosing mapping, no name, no resolvable repository or a
        // null result from getCharts, the outer elvis returns an empty list.
        return getTypedAncestorOrSelf(insertedScalar, YAMLMapping::class.java)
            ?.let { mapping ->
                val chartName = getKeyValueByKeyIgnoreSpaces(mapping, "name")
                    ?.let { getEffectiveValueText(it) }
                    ?: return mutableListOf()
                // The plain let means a missing repository key still reaches the
                // HelmDependencyRepository lookup, with null; only a null lookup result ends
                // completion.
                val repository = getKeyValueByKeyIgnoreSpaces(mapping, "repository")
                    ?.let { getEffectiveValueText(it) }
                    .let { HelmDependencyRepository[it] }
                    ?: return mutableListOf()
                // The fetch runs with a cancellation check against the current progress indicator,
                // so dismissing completion can abandon a slow repository query.
                ApplicationUtil.runWithCheckCanceled(
                    Callable {
                        getCharts(repository, chartName)
                            ?.mapNotNull { chart ->
                                chart.version?.let {
                                    // Charts without a version are dropped by mapNotNull;
                                    // deprecated versions are still offered but shown struck out.
                                    LookupElementBuilder
                                        .create(it)
                                        .withInsertHandler(DependencyVersionInsertHandler)
                                        .withStrikeoutness(chart.deprecated == true)
                                }
                            }
                    },
                    ProgressManager.getInstance().progressIndicator
                ) as MutableList<LookupElement>?
            } ?: mutableListOf()
    }

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        val dependencyMapping: YAMLMapping = getTypedAncestorOrSelf(scalarValue, YAMLMapping::class.java) ?: return
        // If the repository cannot be resolved, the name is missing, or no charts come back,
        // validation stops without a warning because there is nothing to compare against.
        val dependencyRepository: HelmDependencyRepository = dependencyMapping
            .let { getKeyValueByKeyIgnoreSpaces(it, "repository") }
            ?.let { getEffectiveValueText(it) }
            .let { HelmDependencyRepository[it] }
            ?: return
        val chartName: String = dependencyMapping
            .let { getKeyValueByKeyIgnoreSpaces(it, "name") }
            ?.let { getEffectiveValueText(it) }
            ?: return
        val charts: Collection<RepoChartDto> = ApplicationUtil.runWithCheckCanceled(
            Callable { getCharts(dependencyRepository, chartName) },
            ProgressManager.getInstance().progressIndicator
        )?.takeUnless { it.isEmpty() } ?: return
        // The value is parsed as an npm range, so "^1.2.0" is met by 1.4.0 but not by 2.0.0.
        val requirement: Requirement = try {
             Requirement.buildNPM(getEffectiveText(scalarValue))
        } catch (ex: SemverException) {
            holder.registerProblem(
                scalarValue,
                ex.message ?: KubernetesBundle.message("HelmChartUnknownValuesInspection.invalid.semver.requirement.message"),
                ProblemHighlightType.GENERIC_ERROR_OR_WARNING
            )
            return
        } catch (ex: Exception) {
            return
        }
        charts
            .asSequence()
            .mapNotNull { it.version }
            .firstOrNull {
                try {
                    requirement.isSatisfiedBy(it)
                } catch (ex: SemverException) {
                    false
                }
            }
            ?.let {
                val depVersion = getEffectiveText(scalarValue).trim()
                // This compares the trimmed raw text to each chart version for an exact match. A
                // range such as "^1.2.0" never matches, so only an exactly pinned deprecated
                // version is flagged.
                if (charts.firstOrNull { it.version == depVersion }?.deprecated == true) {
                    holder.registerProblem(
                        scalarValue,
                        KubernetesBundle.message("HelmChartUnknownValuesInspection.chart.deprecated.message"),
                        ProblemHighlightType.LIKE_DEPRECATED
                    )
                }
            }
            ?: holder.registerProblem(
                scalarValue,
                KubernetesBundle.message("HelmChartUnknownValuesInspection.no.suitable.chart.message"),
                ProblemHighlightType.WARNING
            )
    }

    companion object {

        /**
         * Passes "version" as the key to SimpleKeyValueInsertHandler; getValueLookups attaches it
         * to every version it offers.
         */
        object DependencyVersionInsertHandler : SimpleKeyValueInsertHandler("version")
    }
}
