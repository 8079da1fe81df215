/* Stand-in for the IDE host: walks the light syntax tree of a YAML file. */
@file:JvmName("YamlLighterAstKt")
package org.jetbrains.yaml

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode

/**
 * Calls [visitor] with the key text and the value node (null for "key:") of each key-value of the top-level
 * mapping of each document, in order, until it returns false.
 */
fun visitTopLevelKeyPairs(tree: LighterAST, visitor: (String, LighterASTNode?) -> Boolean) {
  for (document in tree.getChildren(tree.root)) {
    if (document.tokenType != YAMLElementTypes.DOCUMENT) continue
    val mapping = tree.getChildren(document).firstOrNull { it.tokenType == YAMLElementTypes.MAPPING || it.tokenType == YAMLElementTypes.HASH } ?: continue
    for (pair in tree.getChildren(mapping)) {
      if (pair.tokenType != YAMLElementTypes.KEY_VALUE_PAIR) continue
      val parts = tree.getChildren(pair)
      val key = parts.firstOrNull { it.tokenType == YAMLTokenTypes.SCALAR_KEY } as? LighterASTTokenNode ?: continue
      val colon = parts.indexOfFirst { it.tokenType == YAMLTokenTypes.COLON }
      val value = if (colon < 0) null else parts.drop(colon + 1).firstOrNull { it !is LighterASTTokenNode }
      if (!visitor(org.jetbrains.yaml.psi.impl.YAMLScalarImpl.decode(key.text.toString()), value)) return
    }
  }
}
