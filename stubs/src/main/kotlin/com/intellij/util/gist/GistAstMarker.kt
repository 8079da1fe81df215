/* Stand-in for the IDE host: a yes/no mark computed once per file version from the file's light syntax
   tree, for files of one type. */
package com.intellij.util.gist

import com.intellij.lang.FileASTNode
import com.intellij.lang.LighterAST
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

class GistAstMarker(private val fileType: FileType, private val id: String, private val calculator: (LighterAST) -> Boolean) {
  private val key = Key.create<Pair<Long, Boolean>>("gist.ast.marker.$id")

  fun accepts(project: Project, file: VirtualFile): Boolean {
    if (file.isDirectory || file.fileType != fileType) return false
    val stamp = file.modificationStamp
    file.getUserData(key)?.let { (cachedStamp, value) -> if (cachedStamp == stamp) return value }
    val value = runReadAction {
      val node = PsiManager.getInstance(project).findFile(file)?.node as? FileASTNode
      node != null && calculator(node.lighterAST)
    }
    file.putUserData(key, stamp to value)
    return value
  }
}
