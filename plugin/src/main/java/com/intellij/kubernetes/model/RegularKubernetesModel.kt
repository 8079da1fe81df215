/*
 * Builds a Kubernetes YAML schema model from loaded spec data and answers which schema Field
 * applies to a YAML document. The init block loads model data with auxiliary specs kept and
 * indexes resource identities from the main spec by apiVersion. It then builds one Field per
 * resource and splits the built resources into editable and non-editable sets. getRoot maps a
 * document's kind and apiVersion to its Field; when no Field matches, it falls back to an
 * UndefinedResource that lists the kinds known for that apiVersion. These kind lists are built
 * lazily and cached per apiVersion.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getKeyValueByKeyIgnoreSpaces
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.isKustomizationVirtualFile
import com.intellij.kubernetes.model.ModelData.SpecInfo
import com.intellij.kubernetes.model.openapi.GroupVersionKind
import com.intellij.util.containers.MultiMap
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * The constructor is private, so instances come from load. The Boolean passed to modelDataLoader
 * selects whether the full settings are used (true) or only the main api version (false).
 */
internal class RegularKubernetesModel private constructor(
    private val modelDataLoader: (Boolean) -> ModelData,
    modelId: Int,
    errorHandler: ErrorHandler?
) : KubernetesModel {

    /**
     * The keys of this map form resourceIds, from which allResourcesByApiVersion, versions, groups
     * and the editable split are all derived.
     */
    private val resourceModels = HashMap<ResourceIdentity, Field>()
    /**
     * Holds only resource definitions from the main spec, while allResourcesByApiVersion below
     * covers every built model, including those from embedded and external specs.
     */
    private val mainResourcesByApiVersion = MultiMap<String, ResourceIdentity>()
    private val allResourcesByApiVersion = MultiMap<String, ResourceIdentity>()

    private val _versions = HashSet<String>()
    val versions: Set<String> = _versions

    private val _groups = HashSet<String>()
    val groups: Set<String> = _groups

    /**
     * Property initializers and init blocks run in declaration order, so this is assigned in init
     * before mainSpecInfo reads it further down.
     */
    private var _mainSpecInfo : SpecInfo?= null

    val resourceIds: Set<ResourceIdentity>
        get() = resourceModels.keys

    val fullApiVersions: Set<String>
        get() = allResourcesByApiVersion.keySet()

    override val mainApiVersions: Set<String>
        get() = mainResourcesByApiVersion.keySet()

    override val mainResourceIds: Set<ResourceIdentity>
        get() = mainResourcesByApiVersion.values().toSet()

    /**
     * Stays null until init assigns it, so the getter's !! throws if read any earlier.
     */
    private var _editableResources: Set<ResourceIdentity>? = null

    override val editableResources: Set<ResourceIdentity>
        get() = _editableResources!!

    override val editableFullApiVersions: Set<String> by lazy {
        editableResources.toApiVersions()
    }

    /**
     * An apiVersion counts as non-editable only if none of its resources is editable. For example,
     * full {v1, apps/v1} with editable {v1} gives {apps/v1}.
     */
    override val nonEditableFullApiVersions: Set<String> by lazy {
        fullApiVersions.minus(editableFullApiVersions)
    }

    private var _nonEditableResources: Set<ResourceIdentity>? = null
    override val nonEditableResources: Set<ResourceIdentity>
        get() = _nonEditableResources!!

    companion object {
        /**
         * Uses the common embedded specs for the default kustomize version, model id 0 and no
         * error handler.
         */
        fun load(mainApiVersion: String, externalSpecs: List<ExternalSpecInfo> = emptyList()): RegularKubernetesModel {
            return RegularKubernetesModel
                .load(
                    KubernetesModelSettings(
                        mainApiVersion = mainApiVersion,
                        embeddedSpecs = EmbeddedSpecInfo.getListOfCommonSpecs(DEFAULT_KUSTOMIZE_VERSION),
                        externalSpecs = externalSpecs
                    )
                )
        }

        fun load(settings: KubernetesModelSettings, modelId: Int = 0, errorHandler: ErrorHandler? = null): RegularKubernetesModel {
            // With false, the settings are reduced to the main api version alone. Spec file
            // failures go to errorHandler when one is given.
            val modelDataLoader: (Boolean) -> ModelData = { retainAuxSpecs ->
                val retainSettings = if(retainAuxSpecs) settings else KubernetesModelSettings(settings.mainApiVersion)
                ModelData.load(retainSettings) { specInfo, exception ->
                    errorHandler?.handleFileError(specInfo, exception)
                }
            }

            return RegularKubernetesModel(modelDataLoader, modelId, errorHandler)
        }

        /**
         * Returned by getResourceId for kustomization files that carry no usable kind or
         * apiVersion.
         */
        private val _kustomizationResourceId: ResourceIdentity = ResourceIdentity.create(GroupVersionKind(
            group = "kustomize.config.k8s.io",
            version = "v1beta1",
            kind = "Kustomization"
        ))
    }

    /**
     * computeIfAbsent on this map builds each apiVersion's Kinds at most once.
     */
    private val kindsByApi: ConcurrentMap<String, Kinds> = ConcurrentHashMap()

    /**
     * Must be declared above init because the model builder there receives it.
     */
    private val documentationModel = KubernetesDocumentationModel()

    /**
     * The model id tells the models apart for what the provider caches.
     */
    override val metaTypeProvider = YamlMetaTypeProvider(this::getRoot, modelId::toLong)

    init {
        val modelData = modelDataLoader(true)
        modelData
            .mainSpecData
            .definitions.filter { it.definition.isResourceDefinition() }
            .flatMap { it.definition.groupVersionKinds }
            .map(ResourceIdentity.Companion::create)
            .forEach {
                mainResourcesByApiVersion.putValue(it.apiVersion, it)
            }

        // first() throws if the main spec yields no definitions.
        _mainSpecInfo = modelData.mainSpecData.definitions.first().specInfo

        // The builder covers main and auxiliary specs, so resourceModels can hold apiVersions that
        // are missing from mainResourcesByApiVersion.
        resourceModels.putAll(KubernetesYamlModelBuilder(modelData, documentationModel, errorHandler).build())

        resourceIds.forEach {
            allResourcesByApiVersion.putValue(it.apiVersion, it)
            _versions.add(it.version)
            _groups.add(it.group)
        }

        // Editable resources named by the data are limited to those actually built, and
        // non-editable is the rest, so together the two sets cover resourceIds exactly once.
        _editableResources = modelData.editableResources.intersect(resourceIds)
        _nonEditableResources = resourceIds.minus(_editableResources!!)
    }

    /**
     * Each call reloads fresh data restricted to the main api version and leaves this model
     * unchanged.
     */
    fun loadMainSpec(): ModelData {
        return modelDataLoader(false)
    }

    private val generalUndefined: Field by lazy {
        Field(
            "<general undefined resource>",
            UndefinedResource(
                editableFullApiVersions,
                nonEditableFullApiVersions,
                emptyList(),
                emptyList(),
                emptyList()
            )
        )
    }

    /**
     * Relies on init having run first, as it is declared below it.
     */
    override val mainSpecInfo: SpecInfo = _mainSpecInfo!!

    /**
     * A known apiVersion with an unmatched kind, such as apps/v1 with kind Foo, gets a Field named
     * after that apiVersion that lists its kinds. An unknown apiVersion, or a document without an
     * identity, gets generalUndefined.
     */
    override fun getRoot(document: YAMLDocument): Field {
        val resourceId = getResourceId(document)
        if(resourceId != null) {
            val resourceModel = findResourceModel(resourceId)
            if(resourceModel != null) {
                return resourceModel
            }

            val apiVersion = resourceId.apiVersion
            val availableResources = allResourcesByApiVersion[apiVersion]
            if(availableResources.isEmpty()) {
                return generalUndefined
            } else {
                // A non-empty list means the apiVersion is a key of allResourcesByApiVersion, so
                // getKindsByApiVersion does not return null here.
                val kinds = getKindsByApiVersion(apiVersion)!!
                return Field(
                    "<\"$apiVersion\" undefined resource>",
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

        return generalUndefined
    }

    /**
     * validKinds holds editable kinds that are not deprecated, and deprecatedKinds draws from both
     * sets. A deprecated non-editable kind therefore appears in both deprecatedKinds and
     * nonEditableKinds.
     */
    private inner class Kinds(apiVersion: String) {
        val validKinds: Collection<String>
        val deprecatedKinds: Collection<String>
        val nonEditableKinds: Collection<String>

        init {
            val allApiResources = allResourcesByApiVersion[apiVersion]
            validKinds =
                allApiResources.intersect(editableResources).filter { !(resourceModels[it]?.isDeprecated ?: false) }
                    .map(ResourceIdentity::kind)
            deprecatedKinds = allApiResources.intersect(editableResources.plus(nonEditableResources))
                .filter { resourceModels[it]?.isDeprecated ?: false }
                .map(ResourceIdentity::kind)
            nonEditableKinds = allApiResources.intersect(nonEditableResources).map(ResourceIdentity::kind)
        }
    }

    /**
     * Returns the kustomization identity when the top level is not a mapping, or when it has
     * neither kind nor apiVersion in a kustomization file. It returns null when only one of the
     * two keys yields a value.
     */
    override fun getResourceId(document: YAMLDocument): ResourceIdentity? {
        val topLevelValue = document.topLevelValue
        if(topLevelValue is YAMLMapping) {
            val topMapping = topLevelValue as YAMLMapping?
            val kindKeyVal: YAMLKeyValue? = topMapping!!.getKeyValueByKeyIgnoreSpaces("kind")
            val apiVersionKeyVal: YAMLKeyValue? = topMapping.getKeyValueByKeyIgnoreSpaces("apiVersion")

            if (kindKeyVal == null && apiVersionKeyVal == null) {
                return if (isKustomizationVirtualFile(document.getVfsFile())) {
                    kustomizationResourceId
                } else null
            }

            val kind: String? = kindKeyVal?.getEffectiveValueText()
            if(kind != null) {
                val apiVersion: String? = apiVersionKeyVal?.getEffectiveValueText()
                return apiVersion?.let { ResourceIdentity.create(it, kind) }
            }

            return null
        } else {
            return if (isKustomizationVirtualFile(document.getVfsFile())) {
                kustomizationResourceId
            } else null
        }
    }

    /**
     * Returns UNDEFINED when apiVersion is null or absent from the main spec. Returns an unknown
     * identity for that apiVersion when kind is null or matches no main-spec kind.
     */
    override fun getMainApiResourceId(apiVersion: String?, kind: String?): ResourceIdentity {
        if(apiVersion == null) {
            return ResourceIdentity.UNDEFINED
        }

        val resourceIds = mainResourcesByApiVersion[apiVersion]
        if(resourceIds.isEmpty()) {
            return ResourceIdentity.UNDEFINED
        }

        if(kind == null) {
            return ResourceIdentity.createUnknown(apiVersion)
        }

        return resourceIds.firstOrNull { it.kind == kind } ?: ResourceIdentity.createUnknown(apiVersion)
    }

    /**
     * Exact lookup only, with no fallback; getRoot supplies the fallbacks.
     */
    override fun findResourceModel(resourceId: ResourceIdentity): Field? {
        return resourceModels[resourceId]
    }

    /**
     * Spans all specs, whereas getMainKinds is limited to the main spec. Both return an empty set
     * for an unknown apiVersion.
     */
    override fun getKinds(apiVersion: String): Set<String> {
        return allResourcesByApiVersion[apiVersion].map(ResourceIdentity::kind).toSet()
    }

    override fun getMainKinds(apiVersion: String): Set<String> {
        return mainResourcesByApiVersion[apiVersion].map(ResourceIdentity::kind).toSet()
    }

    /**
     * The loader in load sends spec file failures to handleFileError, and the model builder
     * receives the same handler.
     */
    interface ErrorHandler {
        fun handleFileError(specInfo: ExternalSpecInfo, error: Exception)
        fun handleUnresolvedDefinition(typeName: String, specInfo: SpecInfo)
        fun handleGenericError(typeName: String, specInfo: SpecInfo, message: String)
    }

    /**
     * The early null keeps unknown apiVersions out of the cache.
     */
    private fun getKindsByApiVersion(apiVersion: String): Kinds? {
        if(!allResourcesByApiVersion.containsKey(apiVersion)) {
            return null
        }
        return kindsByApi.computeIfAbsent(apiVersion) { apiV ->
            Kinds(apiV)
        }
    }

    private fun Collection<ResourceIdentity>.toApiVersions(): Set<String> {
        return map(ResourceIdentity::apiVersion).toSet()
    }

    /**
     * Delegates to the documentation model that the builder fills during init.
     */
    override fun getDescription(type: YamlMetaType, field: Field?): String? {
        return documentationModel.getDescription(type, field)
    }

    override val kustomizationResourceId: ResourceIdentity
        get() = _kustomizationResourceId
}
