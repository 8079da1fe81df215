/*
 * Provides completion, references and validation for a Helm dependency "repository" value in YAML.
 * Values starting with "alias:" or "@" get no web-link references. Validation parses the text with
 * HelmDependencyRepository. When that yields an alias, it checks that the alias resolves to a URL.
 * When it yields a URL, it checks the URL and looks for it among the added repositories.
 * Completion combines repositories from indexed charts with the added repositories. Every
 * HelmIndex or repository lookup runs through runWithCheckCanceled with the current progress
 * indicator, so a cancelled indicator can stop the work.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.effectiveText
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiReference
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLScalar

internal class RepositoryMetaClass(def: Definition) : WebLinkMetaClass(def) {

  companion object {
    private object RepositoryInsertHandler : SimpleKeyValueInsertHandler("repository") {
      override fun getInsertString(item: LookupElement):String {
        val lookupString = item.lookupString
        return if (lookupString.startsWith('@')) {
          "\"$lookupString\""
        }
        else {
          lookupString
        }
      }
    }
  }

  /**
   * Alias and "@" forms are repository names rather than links, so the WebLinkMetaClass references
   * are suppressed for them.
   */
  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> =
    if (valueScalar.effectiveText.startsWith("alias:") || valueScalar.effectiveText.startsWith("@")) {
      PsiReference.EMPTY_ARRAY
    }
    else {
      super.getReferencesFromValue(valueScalar)
    }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    val helmRepository = HelmDependencyRepository(scalarValue.effectiveText)
    when {
      helmRepository.alias != null -> {
        // notAdded is true when getOrFindUrl finds no URL for the alias; the warning then offers
        // AddRepositoryQuickFix.
        val notAdded = ApplicationUtil.runWithCheckCanceled({ helmRepository.getOrFindUrl() == null },
                                                            ProgressManager.getInstance().progressIndicator)
        if (notAdded) {
          holder.registerProblem(
            scalarValue,
            KubernetesBundle.message(
              "HelmChartUnknownValuesInspection.cannot.find.added.repository.name.message",
              helmRepository.alias),
            ProblemHighlightType.WARNING,
            AddRepositoryQuickFix(helmRepository))
          }
      }
      helmRepository.specifiedUrl != null -> {
        val url: Url? = Urls.parse(helmRepository.specifiedUrl, false)
        // A URL with the "file" scheme skips both the authority check and the added-repository
        // check.
        if(url?.scheme == "file") {
          return
        }
        // A null parse result also has a null authority, so unparseable text gets the same error
        // as a URL without a host.
        if (url?.authority.isNullOrBlank()) {
            holder.registerProblem(
              scalarValue,
              KubernetesBundle.message("HelmChartUnknownValuesInspection.invalid.repository.url.message"),
              ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
        }
        else {
          val addedRepos = ApplicationUtil.runWithCheckCanceled({ HelmIndex.getInstance().addedRepos },
                                                                ProgressManager.getInstance().progressIndicator)
          // an unknown list of added repositories is not reported
          if (addedRepos != null &&
              addedRepos.firstOrNull { addedRepo -> addedRepo.url?.let { StringUtil.trimEnd(it, '/') } == helmRepository.specifiedUrl } == null) {
              holder.registerProblem(
                scalarValue,
                KubernetesBundle.message(
                  "HelmChartUnknownValuesInspection.cannot.find.added.repository.url.message",
                  helmRepository.specifiedUrl),
                ProblemHighlightType.WARNING,
                AddRepositoryQuickFix(helmRepository))
          }
        }
      }
    }

  }

  override fun getValueLookups(scalarValue: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> =
    ApplicationUtil.runWithCheckCanceled({
        // Chart repositories are deduplicated and kept only if they have a URL; the repository
        // name is an extra lookup string, so typing the name also finds the URL entry.
        HelmIndex.getInstance().let { helmIndex ->
          helmIndex.allCharts.asSequence()
            .mapNotNull { chartDto -> chartDto.attributes?.repo }
            .distinct()
            .filter { repoDto -> repoDto.url != null }
            .map { repoDto ->
              LookupElementBuilder.create(repoDto.url!!)
                .withLookupString(repoDto.name ?: "")
                .withPresentableText(repoDto.url)
                .withTypeText(repoDto.name)
                .withInsertHandler(RepositoryInsertHandler)
            }.toMutableList()
            .apply {
              // Each added repository contributes three entries: its URL, "alias:name" and
              // "@name". Each shows the URL or the name as type text.
              helmIndex.addedRepos?.forEach { repo ->
                add(LookupElementBuilder
                  .create(repo.url!!)
                  .withLookupString(repo.name ?: "")
                  .withPresentableText(repo.url)
                  .withTypeText(repo.name)
                  .withInsertHandler(RepositoryInsertHandler))
                add(LookupElementBuilder
                  .create("alias:${repo.name}")
                  .withTypeText(repo.url)
                  .withInsertHandler(RepositoryInsertHandler))
                // The "@name" entry is the one the insert handler quotes on insertion.
                add(LookupElementBuilder
                  .create("@${repo.name}")
                  .withTypeText(repo.url)
                  .withInsertHandler(RepositoryInsertHandler))
              }
            }
        }
      }, ProgressManager.getInstance().progressIndicator)

}
