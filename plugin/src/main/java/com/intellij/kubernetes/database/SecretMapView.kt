package com.intellij.kubernetes.database

import io.kubernetes.client.openapi.models.V1Secret

/** The secret's entries as text: its `data` (which the client has decoded from base64) read as UTF-8, then its `stringData`. */
fun V1Secret.getMapView(): Map<String, String> =
  data.orEmpty().mapValues { (_, bytes) -> String(bytes, Charsets.UTF_8) } + stringData.orEmpty()
