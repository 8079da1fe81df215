/*
 * Makes Helm chart template files indent by the YAML code-style settings rather than by their own.
 */
package com.intellij.kubernetes.helm

import com.goide.template.psi.GoTemplateFile
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.codeStyle.FileIndentOptionsProvider
import org.jetbrains.yaml.YAMLLanguage

class HelmTemplateIndentProvider : FileIndentOptionsProvider() {

    override fun getIndentOptions(settings: CodeStyleSettings, file: PsiFile): CommonCodeStyleSettings.IndentOptions? {
        // All three must hold: the file is a Go template file, its view provider has a YAML layer,
        // and Chart treats its location as a template file. Otherwise the result is null and no
        // options are supplied.
        return if ((file is GoTemplateFile)
            && file.viewProvider.hasLanguage(YAMLLanguage.INSTANCE)
            && Chart.isChartsTemplateFile(file.getVfsFile())
        ) {
            settings
                .getCommonSettings(YAMLLanguage.INSTANCE)
                .indentOptions
        } else null
    }
}
