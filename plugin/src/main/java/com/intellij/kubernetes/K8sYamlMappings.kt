package com.intellij.kubernetes

import com.intellij.psi.tree.TokenSet
import org.jetbrains.yaml.YAMLTokenTypes

/**
 * The directive comments that opt a YAML file out of Kubernetes analysis, e.g. `# no-k8s` as a
 * top-level comment.
 */
internal object K8sYamlMappings {
  /**
   * The first one is what "mark as non-Kubernetes file" writes.
   */
  val NO_K8S_DIRECTIVES: List<String> = listOf("no-k8s", "non-k8s")

  /**
   * Root tokens whose text is searched for a directive.
   */
  val NO_K8S_ANALYZED_TOKENS: TokenSet = TokenSet.create(YAMLTokenTypes.COMMENT)

  /**
   * A directive as a whole word, right after the comment mark or spaces.
   */
  val NO_K8S_DIRECTIVE_REGEX: Regex = Regex("^#\\s*(${NO_K8S_DIRECTIVES.joinToString("|") { Regex.escape(it) }})\\b")
}
