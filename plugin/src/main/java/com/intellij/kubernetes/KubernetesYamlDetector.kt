package com.intellij.kubernetes

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.gist.GistAstMarker

import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.visitTopLevelKeyPairs

@Service
internal class KubernetesYamlDetector {
  /**
   * The gist stores the result of detectKubernetesYaml for each YAML file, so the tree is not
   * rescanned on every query.
   */
  private val K8S_GIST_MARKER: GistAstMarker = GistAstMarker(YAMLFileType.YML, "K8S_YAML", { tree -> detectKubernetesYaml(tree) })

  /**
   * Only files of the YML type are handled by the marker.
   */
  fun looksLikeKubernetesYaml(project: Project, file: VirtualFile): Boolean {
    return K8S_GIST_MARKER.accepts(project, file)
  }

  /**
   * Treats a file as k8s-yaml if top-level kind and apiVersion keys are present
   * and no root token matches the directive that excludes the file from k8s analysis.
   */
  fun detectKubernetesYaml(tree: LighterAST): Boolean {
    val astRoot = tree.root
    var hasApiVersion = false
    var hasKind = false
    // Only top-level key pairs are visited. The lambda's return value decides whether the visit
    // continues, and it turns false once both keys are seen.
    visitTopLevelKeyPairs(tree) { key, _ ->
      when (key) {
        "kind" -> hasKind = true
        "apiVersion" -> hasApiVersion = true
      }
      !hasKind || !hasApiVersion // to stop once both keys are found
    }

    // Both keys are required, so a file with only one of them is rejected before the directive
    // check.
    if (!hasApiVersion || !hasKind) return false
    val children = tree.getChildren(astRoot)
    // Only direct token children of the root are checked. A token whose type is listed and whose
    // text contains a match for the regex opts the whole file out.
    return !children.any { t -> t is LighterASTTokenNode && K8sYamlMappings.NO_K8S_ANALYZED_TOKENS.contains(t.tokenType) && K8sYamlMappings.NO_K8S_DIRECTIVE_REGEX.containsMatchIn(t.text) };
  }
}
