// Makes the embedded Kubernetes API specs (api-spec/VERSION/openapi-2.0.zip) from served packages; run by
// tools/spec-zips.sh, not by the build. Arguments: OUT_DIR VERSION=SOURCE..., where SOURCE is a Kubernetes
// swagger spec (.json.gz) or an io.kubernetes:client-java-api jar. Each zip holds one swagger.json with what
// the model reads: the paths' post/put bodies and get responses, and the definitions they reach.
import com.google.gson.*;
import com.google.gson.annotations.SerializedName;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import java.io.*;
import java.lang.reflect.*;
import java.net.URLClassLoader;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarFile;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Produces trimmed Swagger 2.0 documents in two ways that end in the same shape: trim() filters a
 * served spec, and FromJar rebuilds one by reflection over generated client classes. Both keep
 * get, post and put operations that hold one definition reference, built by operation(), and
 * gather the definitions reachable from them through a FIFO queue. In FromJar, name() names each
 * model class once, on first meeting, and enqueues it; definition() and schema() reach further
 * models through name(), so visiting order decides both names and definition order.
 */
public class SpecZips {
  static final Set<String> SCHEMA_KEYS = Set.of("$ref", "title", "multipleOf", "maximum", "minimum", "exclusiveMaximum",
    "exclusiveMinimum", "maxLength", "minLength", "pattern", "maxItems", "minItems", "maxProperties", "minProperties", "required",
    "enum", "type", "allOf", "oneOf", "anyOf", "not", "items", "properties", "additionalProperties", "description", "format",
    "default", "nullable", "deprecated", "x-kubernetes-group-version-kind");
  /**
   * name() puts these kinds under the apimachinery meta package whatever group refers to them, so
   * V1ObjectMeta becomes io.k8s.apimachinery.pkg.apis.meta.v1.ObjectMeta.
   */
  static final Set<String> META_KINDS = Set.of("ObjectMeta", "ListMeta", "LabelSelector", "LabelSelectorRequirement",
    "OwnerReference", "Initializers", "Initializer", "Status", "StatusDetails", "StatusCause", "DeleteOptions", "Preconditions",
    "ManagedFieldsEntry", "APIResource", "APIResourceList", "APIGroup", "APIGroupList", "APIVersions", "GroupVersionForDiscovery",
    "ServerAddressByClientCIDR", "WatchEvent", "Condition");
  /**
   * AppsV1beta1Api gives group prefix Apps and version V1beta1; V1Api would give an empty prefix.
   */
  static final Pattern API = Pattern.compile("(\\w*?)(V\\d+(?:alpha\\d+|beta\\d+)?)Api");
  /**
   * V1beta1CronJob gives V1beta1 and CronJob; a group-prefixed name matches only after
   * kindVersion() cuts the prefix off.
   */
  static final Pattern MODEL = Pattern.compile("(V\\d+(?:alpha\\d+|beta\\d+)?)([A-Z]\\w*)");

  public static void main(String[] args) throws Exception {
    for (int i = 1; i < args.length; i++) {
      // The split is at the first '=', so a source may itself contain '='; an argument with no '='
      // makes substring throw.
      String version = args[i].substring(0, args[i].indexOf('=')), source = args[i].substring(version.length() + 1);
      JsonObject spec;
      if (source.endsWith(".gz")) try (Reader in = new InputStreamReader(new GZIPInputStream(new FileInputStream(source)), "UTF-8")) {
        spec = trim(JsonParser.parseReader(in).getAsJsonObject());
      } else spec = new FromJar(source).spec(version);
      Path zip = Path.of(args[0], version, "openapi-2.0.zip");
      Files.createDirectories(zip.getParent());
      try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
        out.setLevel(9);
        out.putNextEntry(new ZipEntry("swagger.json"));
        out.write(new Gson().toJson(spec).getBytes("UTF-8"));
        out.closeEntry();
      }
      System.out.println(zip + " <- " + source);
    }
  }

  /** A served spec, less what the model does not read. */
  static JsonObject trim(JsonObject spec) {
    // Only definitions comes from the source; paths and kept start empty, so nothing unreachable
    // from a kept operation survives.
    JsonObject paths = new JsonObject(), definitions = spec.getAsJsonObject("definitions"), kept = new JsonObject();
    Deque<String> refs = new ArrayDeque<>();
    for (Map.Entry<String, JsonElement> path : spec.getAsJsonObject("paths").entrySet()) {
      JsonObject endpoint = new JsonObject();
      for (String method : List.of("get", "post", "put")) {
        JsonObject operation = path.getValue().getAsJsonObject().getAsJsonObject(method);
        if (operation == null) continue;
        String body = null;
        // Only a parameter named body counts, and only with a $ref schema; an inline one leaves
        // body null, so the 200 response is used instead.
        for (JsonElement p : operation.has("parameters") ? operation.getAsJsonArray("parameters") : new JsonArray())
          if (p.getAsJsonObject().get("name").getAsString().equals("body")) body = ref(p.getAsJsonObject().get("schema"));
        JsonObject ok = operation.getAsJsonObject("responses").getAsJsonObject("200");
        String response = ok == null ? null : ref(ok.get("schema"));
        // A body wins over a response, so put and post keep only their request model; an operation
        // with neither reference is dropped.
        if (body != null) endpoint.add(method, operation(true, body, refs));
        else if (response != null) endpoint.add(method, operation(false, response, refs));
      }
      if (endpoint.size() > 0) paths.add(path.getKey(), endpoint);
    }
    while (!refs.isEmpty()) {
      String id = refs.pop();
      // Names already kept, and refs with no matching definition, are skipped rather than failing.
      if (kept.has(id) || !definitions.has(id)) continue;
      JsonObject definition = clean(definitions.getAsJsonObject(id), refs);
      kept.add(id, definition);
    }
    JsonObject result = new JsonObject();
    result.addProperty("swagger", "2.0");
    result.add("info", spec.get("info"));
    result.add("paths", paths);
    result.add("definitions", kept);
    return result;
  }

  static String ref(JsonElement schema) {
    // Null schema or no $ref, as with an inline array, gives null; otherwise the prefix is cut by
    // length, so #/definitions/a.b.C gives a.b.C.
    JsonElement ref = schema == null ? null : schema.getAsJsonObject().get("$ref");
    return ref == null ? null : ref.getAsString().substring("#/definitions/".length());
  }

  /**
   * Queues the name for trim(); FromJar passes a throwaway deque because name() queues its models.
   */
  static JsonObject operation(boolean body, String definition, Deque<String> refs) {
    refs.add(definition);
    JsonObject schema = new JsonObject(), operation = new JsonObject();
    schema.addProperty("$ref", "#/definitions/" + definition);
    if (body) {
      JsonObject parameter = new JsonObject();
      parameter.addProperty("name", "body");
      parameter.addProperty("in", "body");
      parameter.add("schema", schema);
      JsonArray parameters = new JsonArray();
      parameters.add(parameter);
      operation.add("parameters", parameters);
    } else {
      JsonObject ok = new JsonObject(), responses = new JsonObject();
      ok.add("schema", schema);
      responses.add("200", ok);
      operation.add("responses", responses);
    }
    return operation;
  }

  /** The schema keys the model reads; the definitions it refers to are queued. */
  static JsonObject clean(JsonObject schema, Deque<String> refs) {
    JsonObject result = new JsonObject();
    for (Map.Entry<String, JsonElement> e : schema.entrySet()) {
      if (!SCHEMA_KEYS.contains(e.getKey())) continue;
      JsonElement value = e.getValue();
      // Queuing the target here is what makes trim() keep the referenced definition too.
      if (e.getKey().equals("$ref")) refs.add(ref(schema));
      // Each property value is cleaned, not the map itself; an object default is literal data and
      // is copied without cleaning.
      if (e.getKey().equals("properties")) {
        JsonObject properties = new JsonObject();
        value.getAsJsonObject().entrySet().forEach(p -> properties.add(p.getKey(), clean(p.getValue().getAsJsonObject(), refs)));
        value = properties;
      } else if (value.isJsonObject() && !e.getKey().equals("default")) value = clean(value.getAsJsonObject(), refs);
      else if (value.isJsonArray() && e.getKey().endsWith("Of")) {
        // Arrays named *Of hold schemas and are cleaned one by one; required, enum and other
        // arrays are copied unchanged.
        JsonArray all = new JsonArray();
        value.getAsJsonArray().forEach(s -> all.add(clean(s.getAsJsonObject(), refs)));
        value = all;
      }
      result.add(e.getKey(), value);
    }
    return result;
  }

  /** The spec a client-java-api jar's models and APIs describe. */
  static class FromJar {
    /**
     * With parent-first delegation, annotation classes found on this tool's class path are the
     * same Class objects getAnnotation is called with.
     */
    final ClassLoader loader;
    final List<String> classes = new ArrayList<>();
    final Set<String> groupPrefixes = new HashSet<>();
    final Map<Class<?>, String> names = new LinkedHashMap<>();
    final Deque<Class<?>> queue = new ArrayDeque<>();
    /**
     * Package of V1ObjectMeta with its trailing dot, set by spec(); isModel() relies on it.
     */
    String modelPackage;

    FromJar(String jar) throws Exception {
      loader = new URLClassLoader(new java.net.URL[]{Path.of(jar).toUri().toURL()}, SpecZips.class.getClassLoader());
      try (JarFile file = new JarFile(jar)) {
        // Keeps top-level classes only (nested ones contain '$') and turns a/b/C.class into a.b.C.
        file.stream().map(ZipEntry::getName).filter(n -> n.endsWith(".class") && !n.contains("$"))
          .forEach(n -> classes.add(n.replace('/', '.').substring(0, n.length() - 6)));
      }
      Collections.sort(classes);
    }

    JsonObject spec(String version) throws Exception {
      List<Class<?>> apis = new ArrayList<>();
      for (String name : classes) {
        Matcher m = API.matcher(name.substring(name.lastIndexOf('.') + 1));
        if (name.contains(".apis.") && m.matches()) {
          apis.add(loader.loadClass(name));
          groupPrefixes.add(m.group(1));
        }
        if (name.endsWith(".models.V1ObjectMeta")) modelPackage = name.substring(0, name.lastIndexOf('.') + 1);
      }
      // name() fixes a model's name on first meeting, so core APIs go first and a model shared
      // with core takes its name from there.
      apis.sort(Comparator.comparing((Class<?> c) -> !c.getSimpleName().startsWith("CoreV")).thenComparing(Class::getSimpleName));
      JsonObject paths = new JsonObject();
      for (Class<?> api : apis) {
        Matcher m = API.matcher(api.getSimpleName());
        m.matches();
        // AppsV1Api gives group apps and /apis/apps/; CoreV1Api gives the empty group and /api/.
        String group = group(m.group(1)), prefix = group.isEmpty() ? "/api/" : "/apis/" + group + "/";
        Method[] methods = api.getMethods();
        // getMethods() has no fixed order; sorting makes the output, and which method names a
        // model first, repeatable.
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
          String name = method.getName();
          if (name.matches(".*(WithHttpInfo|Async|Call)$")) continue;
          boolean write = name.startsWith("create") || name.startsWith("replace");
          Class<?> model = null;
          if (write) model = Arrays.stream(method.getParameterTypes()).filter(this::isModel).findFirst().orElse(null);
          else if (name.startsWith("read") || name.startsWith("list")) {
            // A read or list takes its return type, or, when that type has a no-argument
            // execute(), what execute() returns.
            model = method.getReturnType();
            for (Method execute : model.getMethods()) if (execute.getName().equals("execute") && execute.getParameterCount() == 0) model = execute.getReturnType();
          }
          // Deletes, patches and methods without a model type add no path.
          if (model == null || !isModel(model)) continue;
          JsonObject endpoint = new JsonObject();
          // The referrer package joins the API's group with the model's version, so apps and v1
          // give io.k8s.api.apps.v1; an unversioned model gives a package ending in .null, which
          // name() cuts off.
          endpoint.add(name.startsWith("create") ? "post" : write ? "put" : "get", operation(write, name(model, packageOf(group, kindVersion(model)[0])), new ArrayDeque<>()));
          // Keys come from the Java method name, e.g. /apis/apps/v1/createNamespacedDeployment;
          // overloads share a key and the last added wins.
          paths.add(prefix + m.group(2).toLowerCase() + "/" + name, endpoint);
        }
      }
      JsonObject definitions = new JsonObject();
      while (!queue.isEmpty()) {
        Class<?> model = queue.pop();
        definitions.add(names.get(model), definition(model));
      }
      JsonObject intOrString = new JsonObject(), quantity = new JsonObject();
      intOrString.addProperty("type", "string");
      intOrString.addProperty("format", "int-or-string");
      definitions.add("io.k8s.apimachinery.pkg.util.intstr.IntOrString", intOrString);
      quantity.addProperty("type", "string");
      definitions.add("io.k8s.apimachinery.pkg.api.resource.Quantity", quantity);
      JsonObject info = new JsonObject(), spec = new JsonObject();
      info.addProperty("title", "Kubernetes");
      info.addProperty("version", "v" + version + ".0");
      spec.addProperty("swagger", "2.0");
      spec.add("info", info);
      spec.add("paths", paths);
      spec.add("definitions", definitions);
      return spec;
    }

    boolean isModel(Class<?> c) {
      return c.getName().startsWith(modelPackage) && !c.isEnum() && c.getName().indexOf('$') < 0;
    }

    /**
     * Core is the empty legacy group, five old groups keep bare names, three get fixed dotted
     * names, and any other gets .k8s.io, e.g. Networking gives networking.k8s.io.
     */
    static String group(String prefix) {
      switch (prefix) {
        case "Core": return "";
        case "Apps": case "Autoscaling": case "Batch": case "Extensions": case "Policy": return prefix.toLowerCase();
        case "RbacAuthorization": return "rbac.authorization.k8s.io";
        case "FlowcontrolApiserver": return "flowcontrol.apiserver.k8s.io";
        case "InternalApiserver": return "internal.apiserver.k8s.io";
        default: return prefix.toLowerCase() + ".k8s.io";
      }
    }

    static String packageOf(String group, String version) {
      // The segment is the group's first label, e.g. rbac.authorization.k8s.io gives rbac; core
      // and internal groups get fixed segments.
      String segment = group.isEmpty() ? "core" : group.startsWith("internal.") ? "apiserverinternal" : group.split("\\.")[0];
      // apiextensions and apiregistration live under their own server packages; others give
      // io.k8s.api.SEGMENT.VERSION.
      return (segment.equals("apiextensions") ? "io.k8s.apiextensions-apiserver.pkg.apis." : segment.equals("apiregistration")
              ? "io.k8s.kube-aggregator.pkg.apis." : "io.k8s.api.") + segment + "." + version;
    }

    /** The version and kind a model class name holds (`V1beta1CronJob`, `ExtensionsV1beta1Deployment`), and its group prefix. */
    String[] kindVersion(Class<?> c) {
      String name = c.getSimpleName();
      for (String prefix : groupPrefixes) {
        // Math.min keeps substring in range for names shorter than the prefix; set order is not
        // fixed, so the first matching prefix wins.
        Matcher m = MODEL.matcher(name.substring(Math.min(prefix.length(), name.length())));
        // ExtensionsV1beta1Deployment with prefix Extensions gives v1beta1, Deployment and
        // Extensions; the empty prefix is skipped so plain names fall through.
        if (!prefix.isEmpty() && name.startsWith(prefix) && m.matches()) return new String[]{m.group(1).toLowerCase(), m.group(2), prefix};
      }
      Matcher m = MODEL.matcher(name);
      // V1Pod gives v1, Pod and no prefix; a name without a leading version gives a null version
      // and itself as kind.
      return m.matches() ? new String[]{m.group(1).toLowerCase(), m.group(2), null} : new String[]{null, name, null};
    }

    /** The definition name of a model class; one without a version, met first, takes the group package of the definition that refers to it. */
    String name(Class<?> c, String referrerPackage) {
      String name = names.get(c);
      if (name != null) return name;
      String[] kv = kindVersion(c);
      // Unversioned models keep the referrer package less its last segment; otherwise the
      // referrer's version segment is replaced, e.g. referrer io.k8s.api.apps.v1 and V1beta1Foo
      // give io.k8s.api.apps.v1beta1.Foo.
      String pkg = kv[0] == null ? referrerPackage.substring(0, referrerPackage.lastIndexOf('.'))
        : META_KINDS.contains(kv[1]) ? "io.k8s.apimachinery.pkg.apis.meta." + kv[0]
        : kv[2] != null ? packageOf(group(kv[2]), kv[0]) : referrerPackage.substring(0, referrerPackage.lastIndexOf('.') + 1) + kv[0];
      // The name is stored before any property is read, so cycles find it and the class is queued
      // once.
      names.put(c, name = pkg + "." + kv[1]);
      queue.add(c);
      return name;
    }

    JsonObject definition(Class<?> model) {
      JsonObject definition = new JsonObject(), properties = new JsonObject();
      ApiModel about = model.getAnnotation(ApiModel.class);
      if (about != null && !about.description().isEmpty()) definition.addProperty("description", about.description());
      definition.addProperty("type", "object");
      Map<String, ApiModelProperty> getters = new HashMap<>();
      for (Method m : model.getMethods()) {
        ApiModelProperty p = m.getAnnotation(ApiModelProperty.class);
        // Getter annotations, keyed by lower-cased name without get or is, cover fields that carry
        // none.
        if (p != null) getters.put(m.getName().replaceFirst("^(get|is)", "").toLowerCase(), p);
      }
      JsonArray required = new JsonArray();
      String pkg = names.get(model).substring(0, names.get(model).lastIndexOf('.'));
      // Only declared non-static @SerializedName fields become properties, named by their JSON
      // name; inherited fields are not listed.
      for (Field field : model.getDeclaredFields()) {
        SerializedName json = field.getAnnotation(SerializedName.class);
        if (json == null || Modifier.isStatic(field.getModifiers())) continue;
        ApiModelProperty about2 = field.getAnnotation(ApiModelProperty.class);
        // The leading underscore is dropped, so field _continue finds getContinue.
        if (about2 == null) about2 = getters.get(field.getName().replaceFirst("^_", "").toLowerCase());
        JsonObject property = schema(field.getGenericType(), pkg);
        if (about2 != null && !about2.value().isEmpty()) property.addProperty("description", about2.value());
        if (about2 != null && about2.required()) required.add(json.value());
        properties.add(json.value(), property);
      }
      definition.add("properties", properties);
      if (required.size() > 0) definition.add("required", required);
      return definition;
    }

    JsonObject schema(Type type, String pkg) {
      JsonObject schema = new JsonObject();
      // A List becomes an array; any other generic type is taken as a map whose last type argument
      // is the value type.
      if (type instanceof ParameterizedType p) {
        boolean list = List.class.isAssignableFrom((Class<?>)p.getRawType());
        Type[] args = p.getActualTypeArguments();
        schema.addProperty("type", list ? "array" : "object");
        schema.add(list ? "items" : "additionalProperties", schema(args[args.length - 1], pkg));
        return schema;
      }
      Class<?> c = (Class<?>)type;
      String simple = c.getSimpleName();
      // Order matters: models get a $ref first, Integer and Long get int32 or int64 before other
      // Numbers become number, and a type matching no case, such as Object, gives an empty schema.
      if (isModel(c)) schema.addProperty("$ref", "#/definitions/" + name(c, pkg));
      else if (simple.equals("IntOrString")) schema.addProperty("$ref", "#/definitions/io.k8s.apimachinery.pkg.util.intstr.IntOrString");
      else if (simple.equals("Quantity")) schema.addProperty("$ref", "#/definitions/io.k8s.apimachinery.pkg.api.resource.Quantity");
      else if (c == String.class) schema.addProperty("type", "string");
      else if (c == byte[].class) { schema.addProperty("type", "string"); schema.addProperty("format", "byte"); }
      else if (c == Integer.class || c == Long.class) { schema.addProperty("type", "integer"); schema.addProperty("format", c == Integer.class ? "int32" : "int64"); }
      else if (c == Boolean.class) schema.addProperty("type", "boolean");
      else if (Number.class.isAssignableFrom(c)) schema.addProperty("type", "number");
      else if (simple.endsWith("DateTime")) { schema.addProperty("type", "string"); schema.addProperty("format", "date-time"); }
      else if (c.isEnum()) {
        JsonArray values = new JsonArray();
        for (Object constant : c.getEnumConstants()) {
          // Each constant's @SerializedName value is used; without the annotation the lookup
          // throws and toString() is used.
          try { values.add(c.getField(((Enum<?>)constant).name()).getAnnotation(SerializedName.class).value()); }
          catch (Exception e) { values.add(constant.toString()); }
        }
        schema.addProperty("type", "string");
        schema.add("enum", values);
      }
      return schema;
    }
  }
}
