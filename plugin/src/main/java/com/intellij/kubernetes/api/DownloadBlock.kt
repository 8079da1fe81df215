/*
 * Writes text streamed by a download function into a file at the given path, creating parent
 * directories first. Each chunk is written as it arrives, and a failed write cancels the job so
 * the download stops. That cancellation is then rethrown as FailedException carrying the write
 * error.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.util.FailedException
import java.io.FileOutputStream
import java.nio.file.Path
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

@Suppress("BlockingMethodInNonBlockingContext")
internal class DownloadBlock(
  private val path: Path,
  private val model: KubernetesApiModel,
  private val doDownload: suspend (consumer: (String) -> Unit) -> Unit
) : suspend () -> Unit {

  override suspend fun invoke() {
    val file = path.toFile()
    file.parentFile.mkdirs()

    val stream = FileOutputStream(file)
    var writeThrowable: Throwable? = null
    try {
      // Runs in its own child job, so cancelling it stops only this block and not the caller.
      withContext(coroutineContext) {
        val job = coroutineContext.job
        doDownload { text ->
          try {
            stream.write(text.toByteArray()) // blocking
          }
          catch (t: Throwable) {
            // a failed write stops the download; the cause is reported below
            writeThrowable = t
            job.cancel()
          }
        }
      }
    }
    catch (e: CancellationException) {
      // A cancellation caused by a failed write becomes FailedException, and any other
      // cancellation is rethrown unchanged.
      writeThrowable?.let { throw FailedException(it) }
      throw e
    }
    finally {
      try {
        stream.close() // blocking
      }
      catch (t: Throwable) {
        com.intellij.openapi.diagnostic.logger<KubernetesApiModel>().debug(t)
      }
    }
  }

}
