/*
 * Marks the Kubernetes model outdated whenever a tracked spec file changes, whether on disk or in
 * its PSI tree. Both listener roles funnel into checkFile, which compares the file's path with the
 * set filled by update and calls markOutdated on a match. Until update is called, the set is empty
 * and no event has any effect.
 */
package com.intellij.kubernetes

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileMoveEvent
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import com.intellij.psi.PsiTreeChangeAdapter
import com.intellij.psi.PsiTreeChangeEvent

/**
 * Listens to CRD spec files modification events and marks kubernetes model as outdated when spec files are modified.
 * <br/><br/>
 * @Note spec files are determined based on settings which are set using [update] method.
 */
class SpecModificationListener(private val project: Project) : PsiTreeChangeAdapter(), VirtualFileListener {

   /**
    * Resolved lazily, on the first change to a tracked spec file.
    */
   private val modelAccessor by lazy { KubernetesModelAccessor.getInstance(project) }
   /**
    * A concurrent set, so update and the event callbacks can use it without a lock.
    */
   private val crdPaths = ConcurrentCollectionFactory.createConcurrentSet<String>();

   /**
    * Replaces all tracked paths. Passing an empty collection stops every event from marking the
    * model.
    */
   fun update(localSpecPaths: Collection<String>) {
      crdPaths.clear()
      crdPaths.addAll(localSpecPaths)
   }

   private fun isCrdSpec(file: VirtualFile): Boolean {
      // Matching is by exact path string, and directories never count even if their path is
      // listed.
      return !file.isDirectory
             && crdPaths.contains(file.path)
   }

   private fun checkFile(file: VirtualFile) {
      if (isCrdSpec(file)) {
         modelAccessor.markOutdated()
      }
   }


   // VirtualFileListener

   override fun fileCreated(event: VirtualFileEvent) {
      val file = event.file
      checkFile(file)
   }

   /**
    * Checked before the deletion takes place, while the file still exists.
    */
   override fun beforeFileDeletion(event: VirtualFileEvent) {
      val file = event.file
      checkFile(file)
   }

   override fun fileMoved(event: VirtualFileMoveEvent) {
      val file = event.file
      checkFile(file)
   }

   override fun propertyChanged(event: VirtualFilePropertyEvent) {
      // Among property changes only renames matter. Any other property, or a name set to its old
      // value, returns early.
      if (event.propertyName != "name" || event.oldValue == event.newValue) return
      val file = event.file
      checkFile(file)
   }

   override fun contentsChanged(event: VirtualFileEvent) {
      val file = event.file
      checkFile(file)
   }


   // PsiTreeChangeListener

   override fun childAdded(event: PsiTreeChangeEvent) {
      processPsiTreeChange(event)
   }

   override fun childRemoved(event: PsiTreeChangeEvent) {
      processPsiTreeChange(event)
   }

   override fun childReplaced(event: PsiTreeChangeEvent) {
      processPsiTreeChange(event)
   }

   override fun childMoved(event: PsiTreeChangeEvent) {
      processPsiTreeChange(event)
   }

   override fun childrenChanged(event: PsiTreeChangeEvent) {
      processPsiTreeChange(event)
   }

   private fun processPsiTreeChange(event: PsiTreeChangeEvent) {
      // Events with no file, or whose file has no virtual file, are ignored.
      val vfsFile = event.file?.getVfsFile() ?: return
      checkFile(vfsFile)
   }
}
