/*
 * Builds a merged Kubernetes schema model from loaded spec data and answers schema queries about
 * YAML documents. The init block runs the YAML model builder, pulls out the fallback field for
 * unknown resources, and indexes every other resource identity by apiVersion, version and group.
 * It then splits the identities into editable and non-editable sets. Documents resolve to a
 * resource identity, then to a root field, with the fallback used for unknown kinds.
 * Per-apiVersion kind listings are built on first request and cached in a concurrent map.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.getK8sResourceId
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.isKubernetesYaml
import com.intellij.kubernetes.isKustomizationVirtualFile
import com.intellij.kubernetes.getTopLevelMapping
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.model.openapi.GroupVersionKind
import com.intellij.util.containers.MultiMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import org.jetbrains.annotations.TestOnly
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Represents the combined model of multiple schema files compatible with Kubernetes.
 * Enables to retrieve resource Id or descriptions based on known structure.
 */
class RegularKubernetesModel private constructor(
  modelData: ModelData,
  private val modelId: Int,
  errorHandler: ErrorHandler?
) : KubernetesModel {
  /**
   * Resource identities to root fields; after init it never holds ResourceIdentity.UNDEFINED.
   */
  private val resourceModels = HashMap<ResourceIdentity, Field>()
  /**
   * Groups identities by apiVersion string; its key set is fullApiVersions.
   */
  private val allResourcesByApiVersion = MultiMap<String, ResourceIdentity>()
  private val _versions = HashSet<String>()
  private val _groups = HashSet<String>()
  private val _mainSpecInfo: SchemaSpecInfo
  private var _editableResources: Set<ResourceIdentity>
  private var _nonEditableResources: Set<ResourceIdentity>
  private val kustomizationResources = ArrayList<ResourceIdentity>()
  /**
   * Cache of KindsImpl per apiVersion, filled lazily by getKinds.
   */
  private val kindsByApi: ConcurrentMap<String, KindsImpl> = ConcurrentHashMap()
  private val documentationModel = KubernetesDocumentationModel()
  /**
   * Root field returned for Kubernetes YAML whose kind is missing or not in the schema.
   */
  private val generalUndefined: Field
  override val mainSpecInfo: SchemaSpecInfo

  override val editableFullApiVersions by lazy { editableResources.toApiVersions() }
  /**
   * An apiVersion with at least one editable resource lands only in editableFullApiVersions, even
   * if it also has non-editable resources.
   */
  override val nonEditableFullApiVersions by lazy { fullApiVersions subtract editableFullApiVersions }
  /**
   * getRoot acts as the root resolver for YAML meta types; modelId is passed to the provider
   * through a toLong reference.
   */
  override val metaTypeProvider = YamlMetaTypeProvider(this::getRoot, modelId::toLong)

  init {
    // Takes the spec info of the first main-spec definition; first() throws if there are none.
    _mainSpecInfo = modelData.mainSpecData.definitions.first().specInfo
    resourceModels.putAll(KubernetesYamlModelBuilder(modelData, documentationModel, errorHandler).build())
    // Removing UNDEFINED keeps it out of resourceIds, versions and groups; the !! throws if the
    // builder did not produce it.
    generalUndefined = resourceModels.remove(ResourceIdentity.UNDEFINED)!!.apply {
      defaultType.displayName = KubernetesBundle.message("KubernetesResourceKindType.validation.unknown.resource.kind")
    }
    resourceModels.keys.forEach {
      allResourcesByApiVersion.putValue(it.apiVersion, it)
      _versions.add(it.version)
      _groups.add(it.group)
    }
    // Editable ids are limited to those the builder actually produced; every other built id
    // becomes non-editable.
    _editableResources = modelData.editableResources intersect resourceIds
    _nonEditableResources = resourceIds subtract _editableResources
    // The kustomize configuration definition must be among the merged definitions, otherwise the
    // !! throws during construction.
    kustomizationResources.addAll(
      modelData.mergedDefinitions[kustomizeConfigurationDefinition]!!.definition.groupVersionKinds.map(ResourceIdentity::create)
    )
    mainSpecInfo = _mainSpecInfo
  }

  private fun getRoot(document: YAMLDocument): Field? {
    // No resource id gives the fallback only for Kubernetes YAML files and null for any other
    // YAML; a known id without a model also gives the fallback.
    val resourceId = getResourceId(document) ?: return if (document.containingFile.isKubernetesYaml) generalUndefined else null
    return getResourceModel(resourceId) ?: generalUndefined
  }

  override fun getResourceModel(mapping: YAMLMapping): Field? {
    val resourceId = mapping.getK8sResourceId() ?: return null
    return getResourceModel(resourceId) ?: generalUndefined
  }

  override fun getResourceId(document: YAMLDocument): ResourceIdentity? {
    document.getTopLevelMapping()?.getK8sResourceId()?.let {
      return it
    }
    // Kustomization files without their own apiVersion/kind mapping are treated as the fixed
    // kustomize Kustomization resource.
    return if (document.getVfsFile().isKustomizationVirtualFile) _kustomizationResourceId else null
  }

  val resourceIds: Set<ResourceIdentity>
    get() = resourceModels.keys

  override fun getResourceModel(resourceId: ResourceIdentity): Field? = resourceModels[resourceId]

  /**
   * Unknown apiVersions return null before computeIfAbsent, so they are never cached.
   */
  override fun getKinds(apiVersion: String): KubernetesModel.Kinds? {
    if (!allResourcesByApiVersion.containsKey(apiVersion)) {
      return null
    }
    return kindsByApi.computeIfAbsent(apiVersion) { KindsImpl(it) }
  }

  /**
   * A RootField is passed to the documentation model as null.
   */
  override fun getDescription(type: YamlMetaType, field: Field?): String? =
    documentationModel.getDescription(type, field?.takeIf { it !is RootField })

  /**
   * Linear search of the kustomize identity list.
   */
  override fun isKustomizeResource(resourceId: ResourceIdentity): Boolean = resourceId in kustomizationResources

  val versions: Set<String>
    get() = _versions

  val groups: Set<String>
    get() = _groups

  override val fullApiVersions: Set<String>
    get() = allResourcesByApiVersion.keySet()

  override val editableResources: Set<ResourceIdentity>
    get() = _editableResources

  override val nonEditableResources: Set<ResourceIdentity>
    get() = _nonEditableResources



  /**
   * Returns all known kinds in the model for a given apiVersion,
   * i.e. all kinds from the original schema including deprecated and non-enabled
   */
  private fun getAllKindNames(apiVersion: String): Set<String> =
    allResourcesByApiVersion[apiVersion].map(ResourceIdentity::kind).toSet()

  /**
   * Gets apiVersions out of resource identities
   */
  private fun Collection<ResourceIdentity>.toApiVersions(): Set<String> = map(ResourceIdentity::apiVersion).toSet()

  interface ErrorHandler {
    fun handleFileError(specInfo: ExternalSpecInfo, error: Exception)
    fun handleUnresolvedDefinition(typeName: String, specInfo: SchemaSpecInfo)
    fun handleGenericError(typeName: String, specInfo: SchemaSpecInfo, message: String)
  }

  /**
   * Collection of kinds for a given apiVersion
   */
  private inner class KindsImpl(apiVersion: String) : KubernetesModel.Kinds {

    /**
     * Includes every kind for the apiVersion, whether editable, non-editable or deprecated.
     */
    override val allKinds: Set<String> = getAllKindNames(apiVersion)

    override val validKinds: Collection<String>
    override val deprecatedKinds: Collection<String>
    override val nonEditableKinds: Collection<String>

    init {
      val allApiResources = allResourcesByApiVersion[apiVersion]
      // A null deprecation flag counts as not deprecated, so a kind is valid if it is editable and
      // not flagged.
      validKinds = (allApiResources intersect editableResources)
        .filter { resourceModels[it]?.isDeprecated != true }
        .map(ResourceIdentity::kind)
      // Deprecated kinds come from both sets; for example, a deprecated non-editable kind appears
      // here and in nonEditableKinds, but never in validKinds.
      deprecatedKinds = (allApiResources intersect (editableResources + nonEditableResources))
        .filter { resourceModels[it]?.isDeprecated == true }
        .map(ResourceIdentity::kind)
      nonEditableKinds = (allApiResources intersect nonEditableResources)
        .map(ResourceIdentity::kind)
    }
  }

  companion object {
    /**
     * Resource id used for kustomization files
     */
    private val _kustomizationResourceId = ResourceIdentity.create(GroupVersionKind("kustomize.config.k8s.io", "v1beta1", "Kustomization"))

    /**
     * Key under which ModelData.mergedDefinitions must hold the kustomize configuration.
     */
    const val kustomizeConfigurationDefinition = "io.k8s.config.kustomize.Configuration"

    @TestOnly
    fun load(mainApiVersion: String, externalSpecs: List<ExternalSpecInfo> = listOf()) : RegularKubernetesModel {
      // Uses model id 0, no error handler and the common embedded specs for the default kustomize
      // version.
      return load(
        KubernetesModelSettings(
          mainApiVersion,
          mainSpecInfo = null,
          builtinSpecs = EmbeddedSpecInfo.getListOfCommonSpecs(DEFAULT_KUSTOMIZE_VERSION),
          addedSpecs = externalSpecs),
        0,
        null)
    }

    /**
     * File errors raised while loading spec data go to handleFileError; with a null handler they
     * are ignored.
     */
    fun load(settings: KubernetesModelSettings, modelId: Int, errorHandler: ErrorHandler?) : RegularKubernetesModel {
      return RegularKubernetesModel(ModelData.load(settings) { specInfo, error -> errorHandler?.handleFileError(specInfo, error) },
                                    modelId,
                                    errorHandler)
    }
  }
}
