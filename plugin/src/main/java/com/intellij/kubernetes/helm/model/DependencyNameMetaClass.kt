/*
 * Supplies IDE support for the name field of a Helm chart dependency entry: completion, a
 * missing-chart warning and a reference to the matching subchart. Each entry point first finds the
 * enclosing YAML mapping and, for completion and validation, the repository declared in that same
 * entry. Completion and validation wrap their repository or index work in a cancellable call tied
 * to the current progress indicator, so they stop when the IDE cancels. References are resolved
 * through the chart whose base directory holds the edited file, using the entry's sibling version
 * value.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.get
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.dependencies.dto.HubChartDto
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.helm.references.RegularHelmValueReference
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import java.util.Collections
import java.util.concurrent.Callable
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.meta.model.YamlStringType
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

class DependencyNameMetaClass(def: Definition) : YamlReferenceType(YamlStringType.getInstance().typeName) {

  /**
   * Chooses between two sources of suggestions. A basic completion invoked once, in an entry that
   * names a repository, offers only that repository's chart names. Any other case offers every
   * chart in the Helm index plus the local repository charts, each with version and repository
   * shown and a handler that fills in the whole entry.
   */
  override fun getValueLookups(scalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
    val dependencies = scalar.getTypedAncestorOrSelf(YAMLMapping::class.java) ?: return Collections.emptyList()
    val repo = getRepoFromDependencyMapping(dependencies)
    // Reading the project from PSI is wrapped in a read action.
    val project = runReadAction { dependencies.project }
    val indexService = project.service<HelmIndex>()
    val lookupListCalculator = Callable<List<LookupElement>> {
      // Charts known to the Helm index plus charts from the local repositories of the current chart
      fun jointListOfLocalAndRemoteDependencies(helmIndex: HelmIndex,
                                                project: Project,
                                                dependencyMapping: YAMLMapping): List<HubChartDto> {
        // Reads the PSI to locate the owning chart, so it runs in a read action. If no chart owns
        // the mapping, no local charts are added.
        val localDependencies = runReadAction {
          project.service<ChartManager>().findChartByMetadataElement(dependencyMapping)
            ?.let { chart -> chart.localRepositoryChartsAsHubCharts }
        } ?: emptyList()
        // Plain list concatenation, so a chart present in both sources appears twice.
        return helmIndex.getAllCharts() + localDependencies
      }

      val lookups = if (repo != null && completionContext != null
                        && completionContext.completionType == CompletionType.BASIC
                        && completionContext.invocationCount == 1) {
        // A null result from the repository yields a null list, which becomes an empty result
        // below.
        repo.getDependencyNames()?.map { depName ->
          LookupElementBuilder.create(depName)
            .withInsertHandler(DependencyNameInsertHandler)
        }
      }
      else {
        jointListOfLocalAndRemoteDependencies(indexService, project, dependencies)
          .mapNotNull { hubChartDto ->
            LookupElementBuilder.create(hubChartDto)
              .let { builder ->
                val name = hubChartDto.name ?: return@mapNotNull null
                builder
                  .withLookupString(name)
                  .withPresentableText(hubChartDto.name)
                  .withTailText(" (${hubChartDto.version ?: "no version"})")
                  .withTypeText(hubChartDto.repository?.name, true)
                  .withInsertHandler(FullDependencyInsertHandler)
              }
          }
      }
      // Turns a null result from either branch into an empty mutable list.
      lookups?.toMutableList() ?: mutableListOf()
    }
    return ApplicationUtil.runWithCheckCanceled(lookupListCalculator,
                                                ProgressManager.getInstance().progressIndicator)

  }

  /**
   * Warns only when the repository answers with an empty chart list for the typed name. Nothing is
   * reported if there is no enclosing mapping, no repository, empty text, or a null answer.
   */
  override fun validateScalarValue(scalar: YAMLScalar, problemsHolder: ProblemsHolder) {
    val dependencies = scalar.getTypedAncestorOrSelf(YAMLMapping::class.java) ?: return
    val repo = getRepoFromDependencyMapping(dependencies) ?: return
    val effText = scalar.getEffectiveText().takeIf { it.isNotEmpty() } ?: return
    val charts = ApplicationUtil.runWithCheckCanceled({ repo.getDependencyCharts(effText) },
                                                      ProgressManager.getInstance().progressIndicator)
    // Comparing with true keeps a null answer from counting as "not found".
    if (charts?.isEmpty() == true) {
      problemsHolder.registerProblem(scalar,
                                     KubernetesBundle.message("HelmChartUnknownValuesInspection.cannot.find.chart.in.repository.message"),
                                     ProblemHighlightType.WARNING)
    }
  }

  /**
   * Resolves the name to the subchart of the chart whose base directory holds the edited file. If
   * the entry has no version, a null version is passed to the lookup.
   */
  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
    val location = valueScalar.getVfsFile() ?: return PsiReference.EMPTY_ARRAY
    val mapping = PsiTreeUtil.getParentOfType(valueScalar, YAMLMapping::class.java, true)
    val depVersion = mapping?.get("version")?.getEffectiveText()

    val chartManager = valueScalar.project.service<ChartManager>()
    // A file with no parent directory cannot belong to a chart, so it yields no references.
    val chart = chartManager.findChartByBaseDir(location.parent ?: return PsiReference.EMPTY_ARRAY)

    return chart?.findSubChart(valueScalar.textValue, depVersion)
      ?.let { subChart -> arrayOf<PsiReference>(RegularHelmValueReference(valueScalar, subChart.rootPathInChart)) }
    ?: PsiReference.EMPTY_ARRAY
  }

  companion object {
    /**
     * Insert handler used for names offered from a single repository.
     */
    private object DependencyNameInsertHandler : SimpleKeyValueInsertHandler("name")
  }
}
