/*
 * Meta type for a chart dependency's repository value, built on WebLinkMetaClass. Values written
 * as "alias:..." or "@..." get no link references, and other values keep the parent's references.
 * Validation parses the text into a HelmDependencyRepository. An alias must be known to Helm, and
 * a URL must have an authority and match an added repository. Each Helm query runs through
 * runWithCheckCanceled with the current progress indicator, and the unknown alias and unknown URL
 * warnings offer AddRepositoryQuickFix. Completion suggestions come from repositoryLookups in the
 * same way.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.helm.HelmDependencyRepository
import com.intellij.kubernetes.helm.model.spec.Definition
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiReference
import com.intellij.util.Urls
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLScalar
import java.util.concurrent.Callable

class RepositoryMetaClass(def: Definition) : WebLinkMetaClass(def) {

    companion object {
        private object RepositoryInsertHandler : SimpleKeyValueInsertHandler("repository") {
            override fun getInsertString(item: LookupElement): String {
                val lookupString = item.lookupString
                return if (lookupString.startsWith('@')) "\"$lookupString\"" else lookupString
            }
        }
    }

    override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {

        val effectiveText = valueScalar.getEffectiveText()

        // These forms name a repository added to Helm rather than a URL, so no web-link references
        // are produced.
        return when {
            (effectiveText.startsWith("alias:") or effectiveText.startsWith("@")) -> emptyArray()
            else -> super.getReferencesFromValue(valueScalar)
        }
    }

    override fun validateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
        val helmRepository = HelmDependencyRepository(scalarValue.getEffectiveText())

        when {
            // The alias branch is checked first, so a parsed value with both an alias and a URL is
            // only checked as an alias.
            helmRepository.alias != null -> {
                // An alias must refer to a repository that has already been added to Helm
                val callable = Callable { !helmRepository.isAdded() }
                // The check runs through runWithCheckCanceled, so cancelling the current progress
                // indicator stops the wait instead of blocking the inspection.
                val aliasNotFound = ApplicationUtil.runWithCheckCanceled(callable, ProgressManager.getInstance().progressIndicator)

                if (aliasNotFound) {
                    holder.registerProblem(
                        scalarValue,
                        KubernetesBundle.getText(
                            "HelmChartUnknownValuesInspection.cannot.find.added.repository.name.message",
                            helmRepository.alias
                        ),
                        ProblemHighlightType.WARNING,
                        AddRepositoryQuickFix(helmRepository)
                    )
                }
            }
            helmRepository.specifiedUrl != null -> {
                // Specified a custom repo URL - we can verify here the url validity
                val parsedUrl = Urls.parse(helmRepository.specifiedUrl, false)

                // If parsing fails, parsedUrl is null, the scheme check is skipped, and the
                // authority check below reports the URL as invalid.
                if (parsedUrl?.scheme == "file") {
                    // Local file URLs are not checked further
                    return
                }

                // A URL without a host part gets an error and no repository lookup.
                if (parsedUrl?.authority.isNullOrBlank()) {
                    holder.registerProblem(
                        scalarValue,
                        KubernetesBundle.getText("HelmChartUnknownValuesInspection.invalid.repository.url.message"),
                        ProblemHighlightType.GENERIC_ERROR_OR_WARNING
                    )
                    return
                }

                // Verify that the repository has already been added to Helm
                val callable = Callable { addedRepositories() }
                val addedRepos = ApplicationUtil.runWithCheckCanceled(callable, ProgressManager.getInstance().progressIndicator)

                // A null result means the added repositories could not be listed, and then no
                // warning is raised.
                if (addedRepos != null) {
                    val anyMatch = addedRepos.any { it.url != null && StringUtil.trimEnd(it.url!!, '/') == helmRepository.specifiedUrl }

                    if (!anyMatch) {
                        holder.registerProblem(
                            scalarValue,
                            KubernetesBundle.getText("HelmChartUnknownValuesInspection.cannot.find.added.repository.url.message", helmRepository.specifiedUrl),
                            ProblemHighlightType.WARNING,
                            AddRepositoryQuickFix(helmRepository)
                        )
                    }
                }
            }
        }

    }

    override fun getValueLookups(scalarValue: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
        val callable = Callable { repositoryLookups() }
        // The result is cast unchecked to a list of lookup elements.
        return ApplicationUtil.runWithCheckCanceled(callable, ProgressManager.getInstance().progressIndicator) as List<LookupElement>
    }
}
