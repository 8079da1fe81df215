/*
 * Validates and completes the version value of a Helm chart dependency entry. Both paths take the
 * enclosing mapping, read its name key and resolve a repository through
 * getRepoFromDependencyMapping. They then fetch that chart's known versions inside
 * runWithCheckCanceled, so the current progress indicator can cancel the fetch. Validation parses
 * the value as an NPM-style semver requirement and reports one of three problems: an invalid
 * requirement, a deprecated exact version, or no matching version. Completion offers every known
 * version and strikes out the deprecated ones.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.get
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.helm.isSatisfiedWoExceptions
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
import java.util.Collections

class DependencyVersionMetaClass(def: Definition) : YamlStringType() {
  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    // If the mapping, the repository or the name is missing, validation ends silently, so a value
    // outside a resolvable dependency gets no warning.
    val dependencyMapping = scalarValue.getTypedAncestorOrSelf(YAMLMapping::class.java) ?: return
    val repo = getRepoFromDependencyMapping(dependencyMapping) ?: return
    val chartName = dependencyMapping["name"]?.getEffectiveText() ?: return

    val charts = ApplicationUtil.runWithCheckCanceled(
      { repo.getDependencyCharts(chartName) },
      ProgressManager.getInstance().progressIndicator
    ) ?: return

    // With no known charts there is nothing to compare against, so no "no suitable chart" warning
    // is raised.
    if (charts.isEmpty()) return

    // Parse failures end validation with an error on the value itself, so the version checks below
    // never run on an unparsed requirement.
    val semVerRequirement = try {
      Requirement.buildNPM(scalarValue.getEffectiveText())
    }
    catch (e: SemverException) {
      holder.registerProblem(
        scalarValue, e.message ?:
                     KubernetesBundle.message("HelmChartUnknownValuesInspection.invalid.semver.requirement.message"),
        ProblemHighlightType.GENERIC_ERROR_OR_WARNING
      )
      return
    }
    catch (e: Exception) {
      // Another exception of the parser, such as a NullPointerException for "> <", also means an
      // invalid requirement.
      holder.registerProblem(scalarValue, KubernetesBundle.message("HelmChartUnknownValuesInspection.invalid.semver.requirement.message"),
                             ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
      return
    }

    val point = scalarValue.getEffectiveText()
    // A version matches when it equals the raw text or satisfies the requirement; for example,
    // ^1.2.0 is met by 1.4.0 but not by 2.0.0.
    val found = charts
                  .asSequence()
                  .mapNotNull { c -> c.version }
                  .find { v -> v == point || isSatisfiedWoExceptions(semVerRequirement, v) } != null
    if (found) {
      // a satisfying version exists; only warn when the exact requested version is deprecated
      val trimmedVersion = point.trim()
      // This looks up the trimmed text as an exact version, so a range such as ^1.0.0 never finds
      // a chart here and is never flagged as deprecated.
      if (charts.find { c -> c.version == trimmedVersion }?.deprecated == true) {
        holder.registerProblem(
          scalarValue, KubernetesBundle.message("HelmChartUnknownValuesInspection.chart.deprecated.message"),
          ProblemHighlightType.LIKE_DEPRECATED
        )
      }
      return
    }
    // Reached only when no listed version equals or satisfies the value.
    holder.registerProblem(
      scalarValue, KubernetesBundle.message("HelmChartUnknownValuesInspection.no.suitable.chart.message"),
      ProblemHighlightType.WARNING
    )
  }

  override fun getValueLookups(
    insertedScalar: YAMLScalar,
    completionContext: CompletionContext?
  ): MutableList<LookupElement> {
    val dependencyMapping = insertedScalar.getTypedAncestorOrSelf(YAMLMapping::class.java) ?: return Collections.emptyList()
    val chartName = dependencyMapping["name"]?.getEffectiveText() ?: return Collections.emptyList()
    val repo = getRepoFromDependencyMapping(dependencyMapping) ?: return Collections.emptyList()

    // A null chart list from the repository, or a null result from the cancellable run, falls back
    // to an empty list.
    val items = ApplicationUtil.runWithCheckCanceled({
      repo
        .getDependencyCharts(chartName)
        ?.filter { c -> c.version != null }
        ?.map {
          // The !! cannot fail because charts with a null version were filtered out just above.
          LookupElementBuilder.create(it.version!!)
            .withInsertHandler(DependencyVersionInsertHandler)
            .withStrikeoutness(it.deprecated == true)
        }?.toMutableList<LookupElement>()
    }, ProgressManager.getInstance().progressIndicator
    ) ?: Collections.emptyList()

    return items
  }

  companion object {
    /**
     * The stateless handler is shared by every lookup element and is keyed to the "version" entry.
     */
    private object DependencyVersionInsertHandler : SimpleKeyValueInsertHandler("version")
  }
}
