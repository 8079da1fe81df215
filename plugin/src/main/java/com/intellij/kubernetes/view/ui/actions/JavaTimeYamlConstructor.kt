package com.intellij.kubernetes.view.ui.actions

import io.kubernetes.client.common.KubernetesObject
import java.time.LocalDate
import java.time.OffsetDateTime
import kotlin.reflect.KClass
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.constructor.Constructor
import org.yaml.snakeyaml.nodes.Node
import org.yaml.snakeyaml.nodes.NodeId
import org.yaml.snakeyaml.nodes.ScalarNode

/**
 * Reads a YAML document into an instance of [modelClass]. The Kubernetes models keep timestamps in
 * java.time types (e.g. `creationTimestamp` as [OffsetDateTime]), which SnakeYAML cannot build from
 * a scalar by itself; such scalars are parsed here, all other nodes are built as usual.
 */
internal class JavaTimeYamlConstructor(modelClass: KClass<out KubernetesObject>) : Constructor(modelClass.java, LoaderOptions()) {

  init {
    yamlClassConstructors[NodeId.scalar] = ConstructJavaTimeScalar()
  }

  private inner class ConstructJavaTimeScalar : ConstructScalar() {
    override fun construct(node: Node): Any? {
      val value = (node as ScalarNode).value
      return when (node.type) {
        OffsetDateTime::class.java -> OffsetDateTime.parse(value)
        LocalDate::class.java -> LocalDate.parse(value)
        else -> super.construct(node)
      }
    }
  }
}
