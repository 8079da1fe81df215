/*
 * Name tests and lookups that decide which files belong to a Helm chart directory. The finders
 * pick a chart's Chart, values or requirements YAML in .yaml or .yml form. The is*File checks pair
 * a name test with sibling lookups through those finders.
 */
package com.intellij.kubernetes.helm

import com.intellij.kubernetes.helm.model.Chart
import com.intellij.kubernetes.helm.tgz.TgzFileSystem
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.vfs.VirtualFile

const val CHARTS_DIR_NAME = "charts"
const val TEMPLATES_DIR_NAME = "templates"
const val VALUES_SCHEMA_JSON = "values.schema.json"

fun findChartYaml(chartDir: VirtualFile): VirtualFile? {
    return findContainerYaml(chartDir, "Chart")
}

fun findValuesYaml(chartDir: VirtualFile): VirtualFile? {
    return findContainerYaml(chartDir, "values")
}

fun findRequirementsYaml(chartDir: VirtualFile): VirtualFile? {
    return findContainerYaml(chartDir, "requirements")
}

/**
 * Returns null for an invalid directory and prefers .yaml over .yml, so with both values.yaml and
 * values.yml present values.yaml wins. A directory found under the .yaml name gives null without
 * trying .yml.
 */
fun findContainerYaml(chartDir: VirtualFile, containerName: String): VirtualFile? {
    if (!chartDir.isValid) {
        return null
    }
    return (chartDir.findChild("$containerName.yaml") ?: chartDir.findChild("$containerName.yml"))
        ?.let { if (!it.isDirectory) it else null }
}

fun isChartYamlName(fileName: CharSequence?): Boolean {
    return isContainerYaml("Chart", fileName)
}

fun isValuesYamlName(fileName: CharSequence?): Boolean {
    return isContainerYaml("values", fileName)
}

fun isRequirementsYamlName(fileName: CharSequence?): Boolean {
    return isContainerYaml("requirements", fileName)
}

/**
 * Exact, case-sensitive content match against both extensions; a null name matches nothing.
 */
fun isContainerYaml(containerName: String, fileName: CharSequence?): Boolean {
    return Comparing.equal(fileName, "$containerName.yaml") || Comparing.equal(fileName, "$containerName.yml")
}

fun isNotesTxtName(fileName: CharSequence?): Boolean {
    return Comparing.equal(fileName, "NOTES.txt")
}

fun isRequirementsLockName(fileName: CharSequence?): Boolean {
    return Comparing.equal(fileName, "requirements.lock")
}

fun isChartLockName(fileName: CharSequence?): Boolean {
    return Comparing.equal(fileName, "Chart.lock")
}

fun isValuesSchemaJson(fileName: CharSequence?): Boolean {
    return Comparing.equal(fileName, VALUES_SCHEMA_JSON)
}

/**
 * Example: _helpers.tpl and NOTES.txt give false, deployment.yaml gives true.
 */
fun isRenderableTemplateFile(fileName: String): Boolean {
    return !fileName.startsWith('_') && !isNotesTxtName(fileName)
}

fun isChartsTemplateFile(file: VirtualFile?): Boolean {
    return file != null && Chart.getChartByTemplateFile(file) != null
}

fun isChartDefinitionYaml(file: VirtualFile?): Boolean {
    return isChartFile(file) || isValuesFile(file)
}

/**
 * Needs the values name, a Chart YAML beside it, and that this file is the one findValuesYaml
 * picks, so values.yml is rejected when values.yaml also exists.
 */
fun isValuesFile(file: VirtualFile?): Boolean {
    return file?.run {
        isValuesYamlName(nameSequence)
                && parent?.let { findValuesYaml(it) == file && findChartYaml(it) != null } ?: false
    } ?: false
}

/**
 * Checks only the name, that a parent exists and that the file is not a directory; unlike
 * isValuesFile it does not look at siblings.
 */
fun isChartFile(file: VirtualFile?): Boolean {
    return file?.run {
        isChartYamlName(nameSequence) && parent?.let { !file.isDirectory } ?: false
    } ?: false
}

fun isRequirementsFile(file: VirtualFile?): Boolean {
    return file?.run {
        isRequirementsYamlName(nameSequence)
                && parent?.let { findChartYaml(it) != null } ?: false
    } ?: false
}

/**
 * True for an archive accepted by TgzFileSystem.isCorrectFile whose parent is named charts and
 * whose grandparent forms a chart, e.g. mychart/charts/dep.tgz.
 */
fun isHelmDependency(file: VirtualFile?): Boolean {
    return file?.run {
        if (TgzFileSystem.isCorrectFile(file)) {
            parent?.let {
                Comparing.equal(it.nameSequence, CHARTS_DIR_NAME)
                        && it.parent?.let { grandParent -> Chart.createByBaseDir(grandParent) != null } ?: false
            } ?: false
        } else {
            false
        }
    } ?: false
}

/**
 * Example: my-chart is valid, while an empty name, my.chart or my chart is not.
 */
fun isChartNameValid(name: String): Boolean {
    if (name.isEmpty()) return false
    for (character in ILLEGAL_CHART_NAME_CHARACTERS) {
        if (name.contains(character)) return false
    }
    return true
}

private val ILLEGAL_CHART_NAME_CHARACTERS = charArrayOf(' ', '.', '/', '\n', '\r', '\t', '\u0000', '`', '?', '*',
        '\\', '<', '>', '|', '\"', ':')
