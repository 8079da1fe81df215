/*
 * Turns an ApiCallback<String> into a pair of lambdas. The failure lambda receives just the
 * exception and the success lambda just the body, which may be null; status codes and headers are
 * not forwarded.
 */
package com.intellij.kubernetes.client.api

import io.kubernetes.client.ApiCallback
import io.kubernetes.client.ApiException

// ApiCallback for Reader API method
class ReadCallback3(private val onFailure: (ApiException) -> Unit,
                    private val onSuccess: (String?) -> Unit) : ApiCallback<String> {

  override fun onFailure(e: ApiException, statusCode: Int, responseHeaders: MutableMap<String, MutableList<String>>?) {
    onFailure(e)
  }

  /**
   * Upload and download progress callbacks are left empty.
   */
  override fun onUploadProgress(bytesWritten: Long, contentLength: Long, done: Boolean) {
  }

  override fun onSuccess(result: String?, statusCode: Int, responseHeaders: MutableMap<String, MutableList<String>>) {
    onSuccess(result)
  }

  override fun onDownloadProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
  }

}
