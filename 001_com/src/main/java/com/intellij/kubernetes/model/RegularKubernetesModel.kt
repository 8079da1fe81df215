/*
 * Builds a Kubernetes YAML schema model from loaded spec data and answers lookups against it. The
 * init block calls the loader once with CRD specs included. It indexes main-spec resource ids and
 * all built resource models by apiVersion, collects versions and groups, and splits resource ids
 * into editable and non-editable sets. getRoot reads kind and apiVersion through getResourceId and
 * returns the matching Field, or a placeholder Field that lists the known api versions and kinds.
 * Kind lists per apiVersion are built on demand and cached.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.ExternalSpecInfo
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.isKustomizationFile
import com.intellij.kubernetes.model.swagger20.GroupVersionKind
import com.intellij.util.containers.MultiMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Only reachable through loadFromEmbeddedSpec; the loader's Boolean says whether CRD specs are
 * loaded along with the main spec.
 */
class RegularKubernetesModel private constructor(
  private val modelDataLoader: (Boolean) -> ModelData,
  errorHandler: ErrorHandler?
) :
    KubernetesModel {
  /**
   * Holds models for main-spec and CRD resources alike; its key set is exposed as resourceIds.
   */
  private val resourceModels = HashMap<ResourceIdentity, Field>()

  /**
   * Holds only resource definitions from the main spec, while allResourcesByApiVersion below holds
   * every id that got a built model.
   */
  private val mainResourcesByApiVersion = MultiMap<String, ResourceIdentity>()
  private val allResourcesByApiVersion = MultiMap<String, ResourceIdentity>()

  private val _versions = HashSet<String>()
  private val _groups = HashSet<String>()
  private var _mainSpecInfo: ModelData.SpecInfo? = null

  private var _editableResources: Set<ResourceIdentity>? = null
  private var _nonEditableResources: Set<ResourceIdentity>? = null

  /**
   * computeIfAbsent on this map creates one Kinds per apiVersion and reuses it on later lookups.
   */
  private val kindsByApi: ConcurrentMap<String, Kinds> = ConcurrentHashMap()

  private val documentationModel = KubernetesDocumentationModel()

  private val mainSpecInfo: ModelData.SpecInfo

  companion object {
    private val _kustomizationResourceId = ResourceIdentity.create(
      GroupVersionKind("kustomize.config.k8s.io", "v1beta1", "Kustomization")
    )

    fun loadFromEmbeddedSpec(
      specName: String,
      crdSpecs: List<ExternalSpecInfo> = emptyList(),
      errorHandler: ErrorHandler? = null
    ): RegularKubernetesModel =
      RegularKubernetesModel(
        { withCrd ->
          ModelData.load(specName, if (withCrd) crdSpecs else emptyList()) { specInfo, error -> errorHandler?.handleFileError(specInfo, error) }
        },
        errorHandler
      )
  }

  init {
    // Passing true makes resourceModels, and so every index built below, include CRD resources.
    val modelData = modelDataLoader(true)

    // collect all main resource ids
    val definitions = modelData.mainSpecData.definitions.filter { it.definition.isResourceDefinition() }
    val groupVersionKinds = definitions.flatMap { it.definition.groupVersionKinds }
    val mainResourceIds = groupVersionKinds.map { ResourceIdentity.create(it) }

    // group by api version
    mainResourceIds.forEach { mainResourcesByApiVersion.putValue(it.apiVersion, it) }

    // register main spec info
    _mainSpecInfo = modelData.mainSpecData.definitions.first().specInfo

    // build rich resource models
    resourceModels.putAll(KubernetesYamlModelBuilder(modelData, documentationModel, errorHandler).build())

    // store all resource ids for later decisions (e.g. model undefined resources)
    resourceModels.keys.forEach {
      allResourcesByApiVersion.putValue(it.apiVersion, it)
      _versions.add(it.version)
      _groups.add(it.group)
    }

    // Must run after resourceModels is filled, because resourceIds reads its keys; editable ids
    // that got no built model are dropped here.
    _editableResources = modelData.editableResources.intersect(resourceIds)
    _nonEditableResources = resourceIds.subtract(_editableResources!!)

    // Copied into the non-null val so getMainSpecInfo needs no null check.
    mainSpecInfo = _mainSpecInfo!!
  }

  /*
   * returns new model data instance (main spec)
   */
  fun loadMainSpec(): ModelData {
    // Loads a fresh main-spec-only ModelData on each call; nothing is cached.
    return modelDataLoader(false)
  }

  override fun getRoot(document: YAMLDocument): Field {
    val resourceId = getResourceId(document)
    return if (resourceId != null) {
      findResourceModel(resourceId) ?: run {
        // not found and group, version and kind look plausible => plausible model error
        val apiVersion = resourceId.apiVersion
        val availableResources = allResourcesByApiVersion[apiVersion]
        // MultiMap returns an empty collection for an unknown key, so emptiness means no resource
        // at all uses this apiVersion.
        if (availableResources.isEmpty()) {
          // undefined <group>/<version> => CRD not installed
          generalUndefined
        } else {
          // undefined resource kind error
          val kinds = getKindsByApiVersion(apiVersion)!!
          Field(
            "<\"${apiVersion}\" undefined resource>",
            UndefinedResource(
              editableFullApiVersions,
              nonEditableFullApiVersions,
              kinds.validKinds,
              kinds.deprecatedKinds,
              kinds.nonEditableKinds
            )
          )
        }
      }
    }
    else {
      generalUndefined
    }
  }

  override fun getResourceId(document: YAMLDocument): ResourceIdentity? =
    document.topLevelValue
      ?.let { it as? YAMLMapping }
      ?.let { mapping ->
        val kindKeyVal = getKeyValueByKeyIgnoreSpaces(mapping, "kind")
        val apiVersionKeyVal = getKeyValueByKeyIgnoreSpaces(mapping, "apiVersion")
        // A kustomization file with neither key maps to the fixed Kustomization id; the return
        // leaves getResourceId itself, not just the lambda.
        if (kindKeyVal == null && apiVersionKeyVal == null &&
          getVfsFile(document).isKustomizationFile()
        ) {
          return getKustomizationResourceId()
        }
        kindKeyVal
          ?.let { kindKey -> getEffectiveValueText(kindKey) }
          ?.let { kind ->
            apiVersionKeyVal
              ?.let { apiVersionKey -> getEffectiveValueText(apiVersionKey) }
              ?.let { apiVersion ->
                ResourceIdentity.create(
                  apiVersion,
                  kind
                )
              }
          }
      } ?: getKustomizationResourceId().takeIf { getVfsFile(document).isKustomizationFile() }

  override fun getKustomizationResourceId(): ResourceIdentity {
    return _kustomizationResourceId
  }

  val resourceIds: Set<ResourceIdentity>
    get() = resourceModels.keys

  override val mainResourceIds: Set<ResourceIdentity>
    get() =mainResourcesByApiVersion.values().toSet()

  /**
   * Yields UNDEFINED when apiVersion is null or has no main-spec resources, and an unknown id for
   * a known apiVersion whose kind is null or not found.
   */
  override fun getMainApiResourceId(apiVersion: String?, kind: String?): ResourceIdentity =
    when {
      apiVersion == null -> ResourceIdentity.UNDEFINED
      else -> mainResourcesByApiVersion[apiVersion]
        .takeUnless { it.isEmpty() }
        ?.let { resourceIds ->
          if (kind == null)
            ResourceIdentity.createUnknown(apiVersion)
          else
            resourceIds.firstOrNull { it.kind == kind } ?: ResourceIdentity.createUnknown(apiVersion)
        }
        ?: ResourceIdentity.UNDEFINED
    }

  override fun findResourceModel(resourceId: ResourceIdentity): Field? {
    return resourceModels[resourceId]
  }

  override fun getKinds(apiVersion: String): Set<String> {
    return allResourcesByApiVersion.get(apiVersion).map { it.kind }.toSet()
  }

  override fun getMainKinds(apiVersion: String): Set<String> {
    return mainResourcesByApiVersion.get(apiVersion).map { it.kind }.toSet()
  }

  override fun getDescription(type: YamlMetaType, field: Field?): String? {
    return documentationModel.getDescription(type, field)
  }

  val versions: Set<String>
    get() = _versions

  val groups: Set<String>
    get() = _groups

  val fullApiVersions: Set<String>
    get() = allResourcesByApiVersion.keySet()

  override fun getMainApiVersions(): Set<String> {
    return mainResourcesByApiVersion.keySet()
  }

  override fun getEditableResources(): Set<ResourceIdentity> {
    return _editableResources!!
  }

  override fun getNonEditableResources(): Set<ResourceIdentity> {
    return _nonEditableResources!!
  }

  override val editableFullApiVersions: Set<String> by lazy {
    toApiVersions(getEditableResources())
  }

  override val nonEditableFullApiVersions: Set<String> by lazy {
    // An apiVersion that has both editable and non-editable resources counts only as editable.
    fullApiVersions.subtract(editableFullApiVersions)
  }

  override fun getMainSpecInfo(): ModelData.SpecInfo {
    return mainSpecInfo
  }

  private fun getKindsByApiVersion(apiVersion: String): Kinds? =
    if (!allResourcesByApiVersion.containsKey(apiVersion)) {
      null
    }
    else {
      kindsByApi.computeIfAbsent(apiVersion) { Kinds(it) }
    }

  /**
   * Lazy so it is built only after the editable and non-editable api version sets can be computed;
   * it carries no kind lists.
   */
  private val generalUndefined by lazy {
    Field(
      "<general undefined resource>", UndefinedResource(
        editableFullApiVersions,
        nonEditableFullApiVersions, emptyList(), emptyList(), emptyList()
      )
    )
  }

  private fun toApiVersions(keys: Collection<ResourceIdentity>): Set<String> {
    return keys.map { it.apiVersion }.toSet()
  }

  private inner class Kinds(apiVersion: String) {
    private val allApiResources = allResourcesByApiVersion[apiVersion]

    /**
     * Editable kinds that are not deprecated; a resource without a model counts as not deprecated.
     */
    val validKinds: Collection<String> = allApiResources
      .intersect(getEditableResources())
      .filterNot { resourceModels[it]?.isDeprecated ?: false }
      .map { it.kind }

    /**
     * Deprecated kinds, whether editable or not, so a deprecated non-editable kind also shows up
     * in nonEditableKinds.
     */
    val deprecatedKinds: Collection<String> = allApiResources
      .intersect(getEditableResources() + getNonEditableResources())
      .filter { resourceModels[it]?.isDeprecated ?: false }
      .map { it.kind }

    val nonEditableKinds: Collection<String> = allApiResources
      .intersect(getNonEditableResources())
      .map { it.kind }
  }

  /**
   * handleFileError receives load failures from ModelData.load; the handler is also passed to
   * KubernetesYamlModelBuilder while models are built.
   */
  interface ErrorHandler {
    fun handleFileError(specInfo: ExternalSpecInfo, error: Exception)
    fun handleUnresolvedDefinition(typeName: String, specInfo: ModelData.SpecInfo)
    fun handleGenericError(typeName: String, specInfo: ModelData.SpecInfo, message: String)
  }
}
