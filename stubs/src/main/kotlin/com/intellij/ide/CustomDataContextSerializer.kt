/* Stand-in for the IDE host: how the value of a data key travels between front end and back end
   (extension com.intellij.dataContextSerializer); here both ends are one process. */
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataKey
import kotlinx.serialization.KSerializer

interface CustomDataContextSerializer<T : Any> {
  val key: DataKey<T>

  val serializer: KSerializer<T>
}
