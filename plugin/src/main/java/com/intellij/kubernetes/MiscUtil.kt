/*
 * Holds general helpers: resolving relative paths against a base directory, pulling URLs out of
 * text, opening PSI elements in an editor, and small wrappers for conditions, exceptions and
 * timing. It also builds cached values that go stale after a timeout. expiringLazy recomputes on
 * the reading thread. eventuallyConsistentExpiringLazy passes a consumer to an update operation
 * and returns whatever value it already holds. eventuallyUpdatedInBackgroundLazy runs that
 * operation as one cancellable background task at a time and stores the result inside a write
 * action.
 */
package com.intellij.kubernetes

import com.intellij.markdown.utils.convertMarkdownToHtml
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.PathUtil
import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.Nls
import java.io.File
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer
import kotlin.reflect.KProperty

private val URL_REGEX = """(\W+|^)((http|https|ftp|file)://[^"'`\s]+)""".toRegex()

@Contract("_, null -> null")
fun toAbsolutePathOrUrl(basePath: String?, pathOrUrl: String?, toSystemDependent: Boolean = false): String? {
  if (pathOrUrl == null) return null
  // Text starting with '/' or containing "://" is returned unchanged. A relative path with a null
  // basePath gives null.
  if (pathOrUrl.startsWith('/') || isUrl(pathOrUrl)) return pathOrUrl //is probably URL or absolute path already
  val file = File(pathOrUrl)
  return (if (file.isAbsolute) pathOrUrl
  else basePath?.let { FileUtil.toCanonicalPath(File(it, pathOrUrl).absolutePath) })?.let {
    if (toSystemDependent) PathUtil.toSystemDependentName(it) else it
  }
}

internal fun isUrl(pathOrUrl: String) = pathOrUrl.contains("://")

internal inline fun <T> T.transformIf(condition: Boolean, block: (T) -> T) = if (condition) block(this) else this

@NlsSafe
fun processMarkdown(s: String): String = convertMarkdownToHtml(s)

/**
 * Extracts #URLs from a Text
 */
fun extractUrls(s: String): Collection<String> {
  // Only group 2 is kept, so the leading separator matched by group 1 is dropped.
  return URL_REGEX.findAll(s).asIterable().mapNotNull { it.groups[2]?.value }
}

/**
 * Finds the element of type [T] in the original file at the start offset of [element]
 * (see [PsiElement.originalElement]).
 */
inline fun <reified T : PsiElement> getOriginalElement(element: T): T? {
  // findElementAt returns a leaf, or null when the offset lies outside the original file.
  val originalFileElement = element.containingFile.originalFile.findElementAt(element.startOffset)
  return originalFileElement?.getTypedAncestorOrSelf(T::class.java)
}

fun openInEditor(element: PsiElement) {
  val file = element.getVfsFile()
  // Nothing is opened when no virtual file is found.
  openInEditor(element.project, file ?: return, element.textOffset)
}

fun openInEditor(project: Project, file: VirtualFile, textOffset: Int?) {
  val editors = FileEditorManager.getInstance(project).openFile(file, true)
  // Only the first TextEditor among the opened editors gets the caret. Without one, the caret is
  // not moved.
  val textEditor = editors.firstOrNull { it is TextEditor } as? TextEditor
  if (textOffset != null) {
    textEditor?.editor?.caretModel?.moveToOffset(textOffset)
    textEditor?.editor?.scrollingModel?.scrollToCaret(ScrollType.MAKE_VISIBLE)
  }
}

inline fun <T> unexceptionize(body: () -> T?): T? {
  return try {
    body()
  } catch (e: Exception) {
    null
  }
}

/**
 * A null condition counts as false.
 */
inline fun <T> doIf(condition: Boolean?, body: () -> T): T? = if (condition == true) body() else null

fun PsiReference.resolveToPsi(): Collection<PsiElement> {
  if (this is PsiPolyVariantReference) {
    // Resolve results whose element is null are dropped.
    return multiResolve(false).mapNotNull { it.element }
  }
  return resolve()?.let { listOf(it) } ?: emptyList()
}

inline fun <reified T> Iterable<*>.findInstanceOf(): T? {
  return find { it is T } as T?
}

inline fun <reified T> Array<*>.findInstanceOf(): T? {
  return find { it is T } as T?
}

inline fun <T> withDurationLogged(blockName: String? = null, logger: Logger? = null, block: () -> T): T {
  val t0 = System.currentTimeMillis()
  try {
    // Timing is logged in finally, so it is reported even when block throws. The message is lazy
    // and is never built when trace is off. Without a logger it goes to stdout.
    return block()
  } finally {
    val t1 = System.currentTimeMillis() - t0
    val message = lazy {
      val ms = "$t1 ms"
      blockName?.let { "$blockName took $ms" } ?: ms
    }
    if (logger != null) {
      if (logger.isTraceEnabled) {
        logger.trace(message.value)
      }
    } else {
      println(message.value)
    }
  }
}

/**
 * Lets an ExpiringLazy be used with "by".
 */
operator fun <T> ExpiringLazy<T>.getValue(thisRef: Any?, property: KProperty<*>) = value

fun <T> expiringLazy(timeoutMs: Long, supplier: () -> T) = object : ExpiringLazy<T> {

  private val lock = Any()
  @Volatile
  private var lastUpdatedMs = 0L

  @Volatile
  private var _value: T? = null

  // With a timeout of 5000 and an update at 1000, a read at 5999 is fresh and a read at 6000 is
  // stale. Long.MAX_VALUE makes the difference negative, so the value never expires.
  override fun isUpToDate() = System.currentTimeMillis() - lastUpdatedMs < timeoutMs

  override val value: T
    get() {
      // The second check inside the lock means waiting threads reuse the value the first thread
      // computed instead of calling supplier again.
      if (!isUpToDate()) {
        synchronized(lock) {
          if (!isUpToDate()) {
            _value = supplier()
            lastUpdatedMs = System.currentTimeMillis()
          }
        }
      }
      return _value as T
    }

  override fun reset() {
    // The old value is kept and recomputed on the next read.
    lastUpdatedMs = 0L
  }

  override fun setNeverExpiringValue(value: T) {
    synchronized(lock) {
      _value = value
      lastUpdatedMs = Long.MAX_VALUE
    }
  }

}

fun <T> eventuallyConsistentExpiringLazy(timeoutMs: Long, updateOperation: (Consumer<T>) -> Unit)
    : EventuallyConsistentExpiringLazy<T> = object : EventuallyConsistentExpiringLazy<T> {

  private val lock = Any()

  @Volatile
  private var lastUpdatedMs = 0L

  @Volatile
  private var _value: T? = null

  override fun isUpToDate() = System.currentTimeMillis() - lastUpdatedMs < timeoutMs

  override val value: T?
    get() {
      if (!isUpToDate()) {
        // The lock covers only the check. Concurrent readers can each start updateOperation, and
        // each one gets the current, possibly stale or null, value.
        val upToDate = synchronized(lock) { isUpToDate() }
        if (!upToDate) {
          updateOperation.invoke(Consumer { value -> synchronized(lock) {
            _value = value
            lastUpdatedMs = System.currentTimeMillis()
          } })
        }
      }
      return _value
    }

  override fun reset() {
    synchronized(lock) {
      // Unlike expiringLazy, reset also clears the value, so reads return null until a consumer
      // delivers.
      _value = null
      lastUpdatedMs = 0L
    }
  }

  override fun setNeverExpiringValue(value: T) {
    synchronized(lock) {
      _value = value
      lastUpdatedMs = Long.MAX_VALUE
    }
  }

  override fun requestUpdateAndWait(timeoutMs: Long) {
    synchronized(lock) { lastUpdatedMs = 0L }
    val sem = Semaphore(0)
    updateOperation.invoke(Consumer { value -> synchronized(lock) {
      _value = value
      lastUpdatedMs = System.currentTimeMillis()
      sem.release()
    } })
    // Returns after timeoutMs even if no value arrived. When the operation ignores this consumer,
    // it waits the full timeout.
    sem.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS)
  }

}

fun <T> eventuallyUpdatedInBackgroundLazy(timeoutMs: Long, project: Project, @Nls taskTitle: String,
                                          supplier: (ProgressIndicator) -> T): EventuallyConsistentExpiringLazy<T> {
  val isCalculating = AtomicBoolean(false)
  return eventuallyConsistentExpiringLazy(timeoutMs) { consumer ->
    if (isCalculating.compareAndSet(false, true)) {
      invokeLater {
        ProgressManager.getInstance().run(object : Task.Backgroundable(project, taskTitle, true) {
          override fun run(indicator: ProgressIndicator) {
            try {
              val value = supplier.invoke(indicator)
              // The consumer runs on the dispatch thread inside a write action. If supplier
              // throws, it is not called and the old value stays.
              invokeAndWaitIfNeeded {
                runWriteAction {
                  consumer.accept(value)
                }
              }
            } finally {
              // Cleared in finally, so a failed or cancelled task still lets the next stale read
              // start a new one.
              isCalculating.set(false)
            }
          }
        })
      }
    }
  }
}
