/*
 * Adapts an OkHttp Callback for the pod log request into two lambdas. Network IOExceptions and
 * non-2xx responses both arrive as ApiException, while a success hands over the response body as a
 * stream.
 */
package com.intellij.kubernetes.client.api

import com.squareup.okhttp.Callback
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response

import io.kubernetes.client.ApiException

import java.io.IOException
import java.io.InputStream

// callback for PodLog API method
class StreamPodLogCallback(private val onFailure: (ApiException) -> Unit,
                           private val onSuccess: (InputStream) -> Unit): Callback {

  override fun onFailure(request: Request, e: IOException) {
    onFailure(ApiException(e))
  }

  override fun onResponse(response: Response) {
    if (!response.isSuccessful) {
      // The error body is read in full into the exception, together with the status code and
      // headers.
      onFailure(ApiException(response.message(), response.code(), response.headers().toMultimap(), response.body().string()))
      return
    }
    onSuccess(response.body().byteStream())
  }

}
