/*
 * Fills in a whole dependency entry from a completion item backed by a HubChartDto. The handler
 * locates the YAML mapping at the completion start in the original file and writes name, version
 * and repository keys into it in that order.
 */
package com.intellij.kubernetes.helm.model

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.kubernetes.getTypedAncestorOrSelf
import com.intellij.kubernetes.helm.dependencies.dto.HubChartDto
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.psi.YAMLMapping

object FullDependencyInsertHandler : InsertHandler<LookupElement> {

    override fun handleInsert(context: InsertionContext, item: LookupElement) {
        // Items whose object is not a HubChartDto are ignored.
        val hubChartDto = item.`object` as? HubChartDto ?: return
        val yamlGenerator = YAMLElementGenerator.getInstance(context.project)
        // The !! throws if the original file has no element at the start offset.
        val mapping = context.file
            .originalFile
            .findElementAt(context.startOffset)!!
            .let { it.getTypedAncestorOrSelf(YAMLMapping::class.java) }
            ?: return
        // A chart name is required. A missing version or repository URL is written as an empty
        // string.
        val chartName = hubChartDto.name ?: return
        val chartVersion = hubChartDto.version ?: ""
        val repositoryUrl = hubChartDto.repository?.url ?: ""

        mapping.putKeyValue(yamlGenerator.createYamlKeyValue("name", chartName))
        mapping.putKeyValue(yamlGenerator.createYamlKeyValue("version", chartVersion))
        mapping.putKeyValue(yamlGenerator.createYamlKeyValue("repository", repositoryUrl))
    }
}
