/*
 * Supplies the IDE behaviour for a YAML scalar that holds a Helm dependency repository, which may
 * be a URL or an alias written as "alias:name" or "@name". The class builds on the web-link
 * handling of its parent class. Validation looks up the project's HelmIndex and warns when an
 * alias or URL is not among the added repositories, offering HelmAddRepositoryAction as a fix.
 * Completion lists repository URLs from indexed charts plus URL and alias forms for each added
 * repository. All completion items share one insert handler that writes the value under the
 * "repository" key.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.helm.dependencies.HelmIndex
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.ui.intentions.HelmAddRepositoryAction
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiReference
import com.intellij.util.Urls
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLScalar

class RepositoryMetaClass(def: Definition) : WebLinkMetaClass(def) {
  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
    val text = valueScalar.getEffectiveText()
    // Alias forms are names rather than URLs, so no web-link references are produced for them.
    if (text.startsWith("alias:") || text.startsWith("@")) {
      return emptyArray()
    }
    return super.getReferencesFromValue(valueScalar)
  }

  override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    // A null result means the text is not a remote repository, and nothing is checked.
    val repository = HelmDependencyRepository.getRemote(scalarValue.project, scalarValue.getEffectiveText()) ?: return

    if (repository.alias != null) {
      val index = holder.project.service<HelmIndex>()
      // A null addedRepos list skips the check. The warning only appears when the list exists and
      // the alias resolves to no URL.
      if (index.addedRepos != null && repository.getOrFindUrl() == null) {
        holder.registerProblem(
          scalarValue,
          KubernetesBundle.message("HelmChartUnknownValuesInspection.cannot.find.added.repository.name.message", repository.alias),
          ProblemHighlightType.WARNING,
          HelmAddRepositoryAction(repository)
        )
      }
    }
    else if (repository.specifiedUrl != null) {
      val uri = Urls.parse(repository.specifiedUrl, false)
      // Local file repositories are exempt. A null parse result has a null authority, so it is
      // reported as an invalid URL.
      if (uri?.scheme != "file") {
        if (uri?.authority.isNullOrBlank()) {
          holder.registerProblem(
            scalarValue,
            KubernetesBundle.message("HelmChartUnknownValuesInspection.invalid.repository.url.message"),
            ProblemHighlightType.GENERIC_ERROR_OR_WARNING
          )
        }
        else {
          val addedRepos = holder.project.service<HelmIndex>().addedRepos
          if (addedRepos != null && addedRepos.firstOrNull { it.url?.let { url -> StringUtil.trimEnd(url, '/') } == repository.specifiedUrl } == null) {
            holder.registerProblem(
              scalarValue,
              KubernetesBundle.message("HelmChartUnknownValuesInspection.cannot.find.added.repository.url.message", repository.specifiedUrl),
              ProblemHighlightType.WARNING,
              HelmAddRepositoryAction(repository)
            )
          }
        }
      }
    }
  }

  override fun getValueLookups(scalarValue: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
    // The list is built inside runWithCheckCanceled with the current progress indicator, so
    // cancelling completion stops the index scan.
    val project = runReadAction { scalarValue.project }
    return ApplicationUtil.runWithCheckCanceled(
      {
        val index = project.service<HelmIndex>()
        val result = mutableListOf<LookupElement>()
        // Repositories from every indexed chart are deduplicated and kept only if they have a URL.
        // The repository name is added as a lookup string so that typing the name also matches.
        index.getAllCharts().asSequence()
          .mapNotNull { it.repository }
          .distinct()
          .filter { it.url != null }
          .map {
            LookupElementBuilder.create(it.url!!).withLookupString(it.name ?: "").withPresentableText(it.url).withTypeText(it.name)
              .withInsertHandler(RepositoryInsertHandler)
          }
          .toCollection(result)

        // Each added repository yields three items: its URL, "alias:name" and "@name". Each item's
        // type text shows the repository name or URL.
        index.addedRepos?.onEach { r ->
          result.add(LookupElementBuilder.create(r.url!!).withLookupString(r.name ?: "").withPresentableText(r.url).withTypeText(r.name)
            .withInsertHandler(RepositoryInsertHandler))

          result.add(LookupElementBuilder.create("alias:${r.name}").withTypeText(r.url)
                       .withInsertHandler(RepositoryInsertHandler))
          result.add(LookupElementBuilder.create("@${r.name}").withTypeText(r.url)
                       .withInsertHandler(RepositoryInsertHandler))
        }

        return@runWithCheckCanceled result
      }, ProgressManager.getInstance().progressIndicator)
  }

  companion object {
    private object RepositoryInsertHandler : SimpleKeyValueInsertHandler("repository") {
      override fun getInsertString(item: LookupElement): String = item.lookupString.let {
        if (item.lookupString.startsWith('@')) "\"$it\"" else it
      }

    }
  }
}
