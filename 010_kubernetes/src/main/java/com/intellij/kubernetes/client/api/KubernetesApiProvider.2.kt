/*
 * Runs cluster commands through a kubectl executor after first fetching the kubeconfig, saving it
 * under the IDE system directory and reading its current context and namespace into a State. Each
 * public command goes through execute, which asks the cached State first and either reports its
 * throwable to onFailure or runs the executor command against the saved configuration file. A
 * second, recomputable value holds the last State for the context, namespace, valid, errorMessage
 * and configured properties, and publishes a change on the application message bus after each
 * successful computation. Commands are callback based and return a function that the caller keeps.
 */
package com.intellij.kubernetes.client.api

import com.intellij.kubernetes.util.AsynchronousRecomputableValue
import com.intellij.kubernetes.util.KubernetesCachedValue
import com.intellij.kubernetes.util.then
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.io.FileUtil
import com.intellij.ultimate.PluginVerifier
import com.intellij.util.messages.Topic

import io.kubernetes.client.openapi.models.NetworkingV1beta1IngressList
import io.kubernetes.client.openapi.models.V1ClusterRoleList
import io.kubernetes.client.openapi.models.V1ConfigMapList
import io.kubernetes.client.openapi.models.V1DaemonSetList
import io.kubernetes.client.openapi.models.V1DeploymentList
import io.kubernetes.client.openapi.models.V1JobList
import io.kubernetes.client.openapi.models.V1NamespaceList
import io.kubernetes.client.openapi.models.V1NodeList
import io.kubernetes.client.openapi.models.V1PersistentVolumeClaimList
import io.kubernetes.client.openapi.models.V1PersistentVolumeList
import io.kubernetes.client.openapi.models.V1PodList
import io.kubernetes.client.openapi.models.V1ReplicaSetList
import io.kubernetes.client.openapi.models.V1ReplicationControllerList
import io.kubernetes.client.openapi.models.V1RoleList
import io.kubernetes.client.openapi.models.V1SecretList
import io.kubernetes.client.openapi.models.V1ServiceList
import io.kubernetes.client.openapi.models.V1StatefulSetList
import io.kubernetes.client.openapi.models.V1StorageClassList
import io.kubernetes.client.openapi.models.V1beta1CronJobList

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

class KubernetesApiProvider {

  private companion object {

    private val LOG = Logger.getInstance(KubernetesApiProvider::class.java)
    /**
     * Initial value of lastState. Its exception has no message and configured is false, so valid
     * and configured read false and errorMessage reads null while this value is held.
     */
    private val INITIAL_STATE = State(null, null, IllegalStateException(), false)

    /**
     * Reports a failed kubeconfig fetch as a successful State with configured false. The failure
     * is then stored like any other result rather than sent to a failure callback, and the
     * throwable is only logged at debug level.
     */
    private fun onNotConfigured(throwable: Throwable, onSuccess: (State) -> Unit) {
      LOG.debug(throwable)
      onSuccess(toState(throwable, false))
    }

    /**
     * Builds a State with no context or namespace. Configured defaults to true, so among computed
     * states only onNotConfigured produces an unconfigured one.
     */
    private fun toState(throwable: Throwable, isConfigured: Boolean = true): State {
      return State(null, null, throwable, isConfigured)
    }

    /**
     * Gate in front of every command. A State holding a throwable sends it to onFailure and
     * returns a no-op; otherwise compute runs with the same callbacks and its function is
     * returned. For example, after a failed fetch, listPods calls onFailure without ever reaching
     * the executor.
     */
    private inline fun <T> checkStateAndCompute(state: State,
                                                noinline onFailure: (throwable: Throwable) -> Unit,
                                                noinline onSuccess: (T) -> Unit,
                                                compute: ((throwable: Throwable) -> Unit, (T) -> Unit) -> () -> Unit): () -> Unit {
      return state.throwable?.let { throwable ->
               onFailure(throwable)
               // return@let yields the empty lambda as a non-null value, so the elvis branch does
               // not also run compute.
               return@let {}
             } ?: compute(onFailure, onSuccess)
    }
  }

  /**
   * Result of reading the kubeconfig. Context and namespace are set only on success and throwable
   * only on failure. Configured is false only for INITIAL_STATE and for states from
   * onNotConfigured.
   */
  private class State(
    val context: String?,
    val namespace: String?,
    val throwable: Throwable?,
    val configured: Boolean)

  /**
   * Set to false by the first successful lastState computation. clear does not reset it, so
   * publications after a clear still report initial as false.
   */
  private val initial = AtomicBoolean(true)
  /**
   * Cached State used by every command. Its computation ignores the failure callback and delivers
   * every outcome, errors included, as a State through onSuccess. fillState is passed as its first
   * argument.
   */
  private val state = KubernetesCachedValue<State>({ fillState() }) { _, onSuccess -> computeState(onSuccess) }
  // Every recomputed state is published to the listeners; only the first publication is flagged as initial.
  private val lastState = AsynchronousRecomputableValue<State>({ INITIAL_STATE }) { onComputed: (State) -> Unit ->
    getState({ onComputed(toState(it)) }) { actualState ->
      onComputed(actualState)
      // Listeners are notified after onComputed and only on this success branch. The failure
      // branch above stores the throwable as a configured State and publishes nothing.
      ApplicationManager.getApplication()
        .messageBus
        .syncPublisher(ConfigurationChangedListener.TOPIC)
        .onConfigurationChanged(initial.getAndSet(false))
    }
  }
  /**
   * Every executor call receives configurationPath. Commands run only for a State without a
   * throwable, and processConfiguration writes the file before it can produce such a State.
   */
  private val executor = KubectlExecutor()
  private val configurationFile: File
  private val configurationPath: String

  init {
    // Plugin verification runs before the system directory is touched.
    PluginVerifier.verifyUltimatePlugin()
    // The configuration is kept in a kubernetes folder of the IDE system directory, which is
    // created when absent.
    val directory = File(PathManager.getSystemPath(), "kubernetes")
    directory.mkdirs()
    configurationFile = File(directory, "config")
    configurationPath = configurationFile.absolutePath
  }

  /**
   * Fetches the kubeconfig text and turns it into a State. An asynchronous failure and an
   * exception thrown while starting the fetch both end in onNotConfigured; in the second case
   * nothing is pending, so a no-op is returned.
   */
  private fun computeState(onSuccess: (State) -> Unit): () -> Unit {
    try {
      return executor.getConfiguration(
        onFailure = { throwable -> onNotConfigured(throwable, onSuccess) },
        onSuccess = { configurationContent -> onSuccess(processConfiguration(configurationContent)) })
    }
    catch (throwable: Throwable) {
      onNotConfigured(throwable, onSuccess)
      return {}
    }
  }

  /**
   * Saves the raw content first, then reads current-context and the namespace of the context entry
   * with that name. Example: current-context dev and a contexts entry named dev whose context has
   * namespace team give State(dev, team, null, true). If no entry matches, both the context map
   * and the namespace are null.
   */
  private fun processConfiguration(configurationContent: String): State {
    try {
      FileUtil.writeToFile(configurationFile, configurationContent)
      // SafeConstructor restricts parsing to standard YAML types, so the casts below meet only
      // maps, lists and scalars.
      val configuration = Yaml(SafeConstructor()).load<Map<String, Any>>(configurationContent)
      // A missing current-context gives null, which then matches only a context entry without a
      // name.
      val currentContextName = configuration.get("current-context") as String?
      val currentContext = (configuration.get("contexts") as List<Map<String, Any>>?)
        ?.firstOrNull { it.get("name") == currentContextName }
        ?.let { it.get("context") as Map<String, String>? }
      val namespace = currentContext?.get("namespace")
      return State(currentContextName, namespace, null, true)
    }
    catch (t: Throwable) {
      // Any failure in this method becomes a State with the throwable and configured true. That
      // covers the file write, the YAML parse and a value of an unexpected type met by a cast or
      // inside the lambdas.
      LOG.debug(t)
      return toState(t)
    }
  }

  /**
   * Cluster-scoped resources use list and read, with a plural resource name for lists and a
   * singular one for reads. List results arrive typed; read results arrive as text.
   */
  fun listNamespaces(onFailure: (Throwable) -> Unit,
                     onSuccess: (V1NamespaceList) -> Unit): () -> Unit {
    return list<V1NamespaceList>("namespaces", onFailure, onSuccess)
  }

  fun readNamespace(name: String,
                    onFailure: (Throwable) -> Unit,
                    onSuccess: (String) -> Unit): () -> Unit {
    return read("namespace", name, onFailure, onSuccess)
  }

  fun listNodes(onFailure: (Throwable) -> Unit,
                onSuccess: (V1NodeList) -> Unit): () -> Unit {
    return list<V1NodeList>("nodes", onFailure, onSuccess)
  }

  fun readNode(name: String,
               onFailure: (Throwable) -> Unit,
               onSuccess: (String) -> Unit): () -> Unit {
    return read("node", name, onFailure, onSuccess)
  }

  fun listClusterRoles(onFailure: (Throwable) -> Unit,
                       onSuccess: (V1ClusterRoleList) -> Unit): () -> Unit {
    return list<V1ClusterRoleList>("clusterroles", onFailure, onSuccess)
  }

  fun readClusterRole(name: String,
                      onFailure: (Throwable) -> Unit,
                      onSuccess: (String) -> Unit): () -> Unit {
    return read("clusterrole", name, onFailure, onSuccess)
  }

  fun listPersistentVolumes(onFailure: (Throwable) -> Unit,
                            onSuccess: (V1PersistentVolumeList) -> Unit): () -> Unit {
    return list<V1PersistentVolumeList>("persistentvolumes", onFailure, onSuccess)
  }

  fun readPersistentVolume(name: String,
                           onFailure: (Throwable) -> Unit,
                           onSuccess: (String) -> Unit): () -> Unit {
    return read("persistentvolume", name, onFailure, onSuccess)
  }

  fun listStorageClasses(onFailure: (Throwable) -> Unit,
                         onSuccess: (V1StorageClassList) -> Unit): () -> Unit {
    return list<V1StorageClassList>("storageclasses", onFailure, onSuccess)
  }

  fun readStorageClass(name: String,
                       onFailure: (Throwable) -> Unit,
                       onSuccess: (String) -> Unit): () -> Unit {
    return read("storageclass", name, onFailure, onSuccess)
  }

  /**
   * Namespaced lists accept a null namespace, which listNamespaced hands to the executor
   * unchanged. Single namespaced reads always take a namespace.
   */
  fun listDeployments(namespace: String?,
                      onFailure: (Throwable) -> Unit,
                      onSuccess: (V1DeploymentList) -> Unit): () -> Unit {
    return listNamespaced<V1DeploymentList>("deployments", namespace, onFailure, onSuccess)
  }

  fun readDeployment(namespace: String,
                     name: String,
                     onFailure: (Throwable) -> Unit,
                     onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("deployment", namespace, name, onFailure, onSuccess)
  }

  fun listStatefulSets(namespace: String?,
                       onFailure: (Throwable) -> Unit,
                       onSuccess: (V1StatefulSetList) -> Unit): () -> Unit {
    return listNamespaced<V1StatefulSetList>("statefulsets", namespace, onFailure, onSuccess)
  }

  fun readStatefulSet(namespace: String,
                      name: String,
                      onFailure: (Throwable) -> Unit,
                      onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("statefulset", namespace, name, onFailure, onSuccess)
  }

  fun listDaemonSets(namespace: String?,
                     onFailure: (Throwable) -> Unit,
                     onSuccess: (V1DaemonSetList) -> Unit): () -> Unit {
    return listNamespaced<V1DaemonSetList>("daemonsets", namespace, onFailure, onSuccess)
  }

  fun readDaemonSet(namespace: String,
                    name: String,
                    onFailure: (Throwable) -> Unit,
                    onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("daemonset", namespace, name, onFailure, onSuccess)
  }

  fun listJobs(namespace: String?,
               onFailure: (Throwable) -> Unit,
               onSuccess: (V1JobList) -> Unit): () -> Unit {
    return listNamespaced<V1JobList>("jobs", namespace, onFailure, onSuccess)
  }

  fun readJob(namespace: String,
              name: String,
              onFailure: (Throwable) -> Unit,
              onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("job", namespace, name, onFailure, onSuccess)
  }

  fun listCronJobs(namespace: String?,
                   onFailure: (Throwable) -> Unit,
                   onSuccess: (V1beta1CronJobList) -> Unit): () -> Unit {
    return listNamespaced<V1beta1CronJobList>("cronjobs", namespace, onFailure, onSuccess)
  }

  fun readCronJob(namespace: String,
                  name: String,
                  onFailure: (Throwable) -> Unit,
                  onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("cronjob", namespace, name, onFailure, onSuccess)
  }

  fun listPods(namespace: String?,
               onFailure: (Throwable) -> Unit,
               onSuccess: (V1PodList) -> Unit): () -> Unit {
    return listNamespaced<V1PodList>("pods", namespace, onFailure, onSuccess)
  }

  fun readPod(namespace: String,
              name: String,
              onFailure: (Throwable) -> Unit,
              onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("pod", namespace, name, onFailure, onSuccess)
  }

  /**
   * The executor command gets no failure callback: its error lines go to onError, and onFailure is
   * reached through the State check in execute. The completion callback is adapted to the
   * Unit-typed success that execute expects, which then calls onSuccess.
   */
  fun streamPodLog(namespace: String,
                   name: String,
                   container: String,
                   onOutput: (output: String) -> Unit,
                   onError: (textLine: String) -> Unit,
                   onFailure: (throwable: Throwable) -> Unit,
                   onSuccess: () -> Unit): () -> Unit {
    return execute(onFailure, { _: Unit -> onSuccess() }) { _: (Throwable) -> Unit, success: (Unit) -> Unit ->
      executor.streamPodLog(configurationPath, namespace, name, container, onOutput, onError, { success(Unit) })
    }
  }

  fun listRoles(namespace: String?,
                onFailure: (Throwable) -> Unit,
                onSuccess: (V1RoleList) -> Unit): () -> Unit {
    return listNamespaced<V1RoleList>("roles", namespace, onFailure, onSuccess)
  }

  fun readRole(namespace: String,
               name: String,
               onFailure: (Throwable) -> Unit,
               onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("role", namespace, name, onFailure, onSuccess)
  }

  fun listReplicaSets(namespace: String?,
                      onFailure: (Throwable) -> Unit,
                      onSuccess: (V1ReplicaSetList) -> Unit): () -> Unit {
    return listNamespaced<V1ReplicaSetList>("replicasets", namespace, onFailure, onSuccess)
  }

  fun readReplicaSet(namespace: String,
                     name: String,
                     onFailure: (Throwable) -> Unit,
                     onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("replicaset", namespace, name, onFailure, onSuccess)
  }

  fun listReplicationControllers(namespace: String?,
                                 onFailure: (Throwable) -> Unit,
                                 onSuccess: (V1ReplicationControllerList) -> Unit): () -> Unit {
    return listNamespaced<V1ReplicationControllerList>("replicationcontrollers", namespace, onFailure, onSuccess)
  }

  fun readReplicationController(namespace: String,
                                name: String,
                                onFailure: (Throwable) -> Unit,
                                onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("replicationcontroller", namespace, name, onFailure, onSuccess)
  }

  fun listServices(namespace: String?,
                   onFailure: (Throwable) -> Unit,
                   onSuccess: (V1ServiceList) -> Unit): () -> Unit {
    return listNamespaced<V1ServiceList>("services", namespace, onFailure, onSuccess)
  }

  fun readService(namespace: String,
                  name: String,
                  onFailure: (Throwable) -> Unit,
                  onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("service", namespace, name, onFailure, onSuccess)
  }

  fun listIngresses(namespace: String?,
                    onFailure: (Throwable) -> Unit,
                    onSuccess: (NetworkingV1beta1IngressList) -> Unit): () -> Unit {
    return listNamespaced<NetworkingV1beta1IngressList>("ingresses", namespace, onFailure, onSuccess)
  }

  fun readIngress(namespace: String,
                  name: String,
                  onFailure: (Throwable) -> Unit,
                  onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("ingress", namespace, name, onFailure, onSuccess)
  }

  fun listConfigMaps(namespace: String?,
                     onFailure: (Throwable) -> Unit,
                     onSuccess: (V1ConfigMapList) -> Unit): () -> Unit {
    return listNamespaced<V1ConfigMapList>("configmaps", namespace, onFailure, onSuccess)
  }

  fun readConfigMap(namespace: String,
                    name: String,
                    onFailure: (Throwable) -> Unit,
                    onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("configmap", namespace, name, onFailure, onSuccess)
  }

  fun listPersistentVolumeClaims(namespace: String?,
                                 onFailure: (Throwable) -> Unit,
                                 onSuccess: (V1PersistentVolumeClaimList) -> Unit): () -> Unit {
    return listNamespaced<V1PersistentVolumeClaimList>("persistentvolumeclaims", namespace, onFailure, onSuccess)
  }

  fun readPersistentVolumeClaim(namespace: String,
                                name: String,
                                onFailure: (Throwable) -> Unit,
                                onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("persistentvolumeclaim", namespace, name, onFailure, onSuccess)
  }

  fun listSecrets(namespace: String?,
                  onFailure: (Throwable) -> Unit,
                  onSuccess: (V1SecretList) -> Unit): () -> Unit {
    return listNamespaced<V1SecretList>("secrets", namespace, onFailure, onSuccess)
  }

  fun readSecret(namespace: String,
                 name: String,
                 onFailure: (Throwable) -> Unit,
                 onSuccess: (String) -> Unit): () -> Unit {
    return readNamespaced("secret", namespace, name, onFailure, onSuccess)
  }

  /**
   * Same shape as streamPodLog, with onCommandLine also passed on. filename is handed to the
   * executor together with the saved configuration path.
   */
  fun apply(filename: String,
            onCommandLine: (commandLine: String) -> Unit,
            onOutput: (output: String) -> Unit,
            onError: (textLine: String) -> Unit,
            onFailure: (throwable: Throwable) -> Unit,
            onSuccess: () -> Unit): () -> Unit {
    return execute(onFailure, { _: Unit -> onSuccess() }) { _: (Throwable) -> Unit, success: (Unit) -> Unit ->
      executor.apply(configurationPath, filename, onCommandLine, onOutput, onError, { success(Unit) })
    }
  }

  /**
   * These properties read lastState, not the cached state used by commands. They therefore show
   * INITIAL_STATE values while lastState still holds its initial value.
   */
  val context get() = lastState.value.context

  val namespace get() = lastState.value.namespace

  /**
   * False for INITIAL_STATE too, since it carries an exception.
   */
  val valid get() = lastState.value.throwable == null

  /**
   * Null both when the state is valid and for INITIAL_STATE, whose exception has no message.
   */
  val errorMessage get() = lastState.value.throwable?.message

  val configured get() = lastState.value.configured

  /**
   * The connection is bound to disposable, so the subscription ends when that is disposed. The
   * initial flag passed to onChanged comes from the publishing provider's initial field.
   */
  fun subscribeConfigurationChanged(disposable: Disposable, onChanged: (initial: Boolean) -> Unit) {
    ApplicationManager.getApplication()
      .messageBus
      .connect(disposable)
      .subscribe(ConfigurationChangedListener.TOPIC, object : ConfigurationChangedListener {
        override fun onConfigurationChanged(initial: Boolean) {
          onChanged(initial)
        }
      })
  }

  /**
   * Clears both the cached State used by commands and the State read by the properties. The
   * initial flag is left as it is.
   */
  fun clear() {
    state.clear()
    lastState.clear()
  }

  /**
   * Reads lastState.value only for the effect of the read and discards the result. The same
   * function is the first argument of the state cache.
   */
  fun fillState() {
    lastState.value
  }

  /**
   * Being reified lets T::class.java reach the executor, for example V1NodeList for listNodes, so
   * the executor gets the class it should produce for the result.
   */
  private inline fun <reified T> list(resources: String,
                                      noinline onFailure: (Throwable) -> Unit,
                                      noinline onSuccess: (T) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { failure: (Throwable) -> Unit, success: (T) -> Unit ->
      executor.list(configurationPath, resources, T::class.java, failure, success)
    }
  }

  /**
   * Same as list but with a namespace. null is passed on as it is.
   */
  private inline fun <reified T> listNamespaced(resources: String,
                                                namespace: String?,
                                                noinline onFailure: (Throwable) -> Unit,
                                                noinline onSuccess: (T) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { failure: (Throwable) -> Unit, success: (T) -> Unit ->
      executor.listNamespaced(configurationPath, resources, namespace, T::class.java, failure, success)
    }
  }

  /**
   * Reads one cluster-scoped object by singular resource name and object name.
   */
  private fun read(resource: String,
                   name: String,
                   onFailure: (Throwable) -> Unit,
                   onSuccess: (String) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { failure: (Throwable) -> Unit, success: (String) -> Unit ->
      executor.read(configurationPath, resource, name, failure, success)
    }
  }

  /**
   * Reads one object of a namespaced resource.
   */
  private fun readNamespaced(resource: String,
                             namespace: String,
                             name: String,
                             onFailure: (Throwable) -> Unit,
                             onSuccess: (String) -> Unit): () -> Unit {
    return execute(onFailure, onSuccess) { failure: (Throwable) -> Unit, success: (String) -> Unit ->
      executor.readNamespaced(configurationPath, resource, namespace, name, failure, success)
    }
  }

  /**
   * Chains getState with the command through then. The lambda given to then receives the State
   * together with the callbacks passed to invoke, and checkStateAndCompute decides whether compute
   * runs. crossinline is needed because compute is called inside that lambda rather than directly.
   */
  private inline fun <T> execute(noinline onFailure: (Throwable) -> Unit,
                                 noinline onSuccess: (T) -> Unit,
                                 crossinline compute: ((Throwable) -> Unit, (T) -> Unit) -> () -> Unit): () -> Unit {
    return this::getState
      .then { actualState: State, onFailureComputation: (Throwable) -> Unit, onSuccessComputation: (T) -> Unit ->
        checkStateAndCompute(actualState, onFailureComputation, onSuccessComputation, compute)
      }
      .invoke(onFailure, onSuccess)
  }

  // The returned function disposes the pending state computation, if there is one.
  private fun getState(onFailure: (Throwable) -> Unit,
                       onSuccess: (State) -> Unit): () -> Unit {
    // The disposable is recorded only if getValue reports it before returning; otherwise a no-op
    // is returned.
    var disposable: Disposable? = null
    state.getValue({ disposable = it }, onFailure, onSuccess)
    return disposable?.let { it::dispose } ?: {}
  }

  /**
   * Private, so only this class publishes to and subscribes on the topic.
   */
  private interface ConfigurationChangedListener {

    companion object {
      /**
       * The topic is identified by the canonical name of this interface.
       */
      val TOPIC = Topic.create(
        ConfigurationChangedListener::class.java.canonicalName,
        ConfigurationChangedListener::class.java)
    }

    /**
     * initial is true for the first successful lastState computation of the publishing provider
     * and false for every one after it.
     */
    fun onConfigurationChanged(initial: Boolean)
  }
}
