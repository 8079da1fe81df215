/* A stand-in for the telepresence program, which is not available here (started by stubs/bin/telepresence).
   It does the subcommands the plug-in runs: the daemons, the connection and the interceptions are kept in a
   state file; the cluster is asked and changed through kubectl, with the kubeconfig and context it is given. */
package standin.telepresence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Takes the first argument as the subcommand and the rest as its options, keeps the daemons, the
 * connection and the interceptions as properties that are saved after each command, also one that
 * ends in a failure, and runs kubectl for every read or change of the cluster. Unlike
 * telepresence, nothing keeps running between calls: connect opens no tunnel to the cluster and
 * intercept routes no traffic, so a recorded interception only shows up in status and list.
 */
public final class Telepresence {
  private static final String VERSION = "2.16.1";
  private static final String MANAGER_NAMESPACE = "ambassador";
  private static final String INTERCEPT = "intercept.";

  private static final class Failure extends Exception {
    Failure(String message) { super(message); }
  }

  /** The daemons, the connection (kubeconfig, context, namespace) and the interceptions ("intercept.NAME"). */
  private final Properties state = new Properties();
  private final Path stateFile;

  private Telepresence(Path stateFile) throws IOException {
    this.stateFile = stateFile;
    if (Files.exists(stateFile)) {
      try (Reader reader = Files.newBufferedReader(stateFile)) { state.load(reader); }
    }
  }

  public static void main(String[] args) throws IOException {
    String cache = System.getenv("XDG_CACHE_HOME") != null ? System.getenv("XDG_CACHE_HOME") : System.getProperty("user.home") + "/.cache";
    Telepresence telepresence = new Telepresence(Path.of(cache, "standin-telepresence", "state.properties"));
    List<String> options = args.length == 0 ? List.of() : Arrays.asList(args).subList(1, args.length);
    int exitCode = 0;
    try {
      telepresence.run(args.length == 0 ? "" : args[0], options);
    }
    catch (Failure e) {
      System.err.println("telepresence " + (args.length == 0 ? "" : args[0]) + ": error: " + e.getMessage());
      exitCode = 1;
    }
    telepresence.save();
    System.exit(exitCode);
  }

  private void run(String command, List<String> options) throws Failure, IOException {
    switch (command) {
      case "version" -> version();
      case "status" -> status(options);
      case "connect" -> connect(options);
      case "list" -> list();
      case "intercept" -> intercept(options);
      case "leave" -> leave(options);
      case "quit" -> quit(options);
      case "helm" -> helm(options);
      default -> throw new Failure("unknown command \"" + command + "\" for \"telepresence\"");
    }
  }

  private void save() throws IOException {
    Files.createDirectories(stateFile.getParent());
    try (Writer writer = Files.newBufferedWriter(stateFile)) { state.store(writer, "stand-in telepresence"); }
  }

  private boolean daemons() { return Boolean.parseBoolean(state.getProperty("daemons")); }

  private boolean connected() { return state.getProperty("context") != null; }

  private void version() {
    String daemon = daemons() ? "v" + VERSION : "not running";
    System.out.println("OSS Client         : v" + VERSION);
    System.out.println("Root Daemon        : " + daemon);
    System.out.println("OSS User Daemon    : " + daemon);
  }

  private void status(List<String> options) {
    String status = connected() ? "Connected" : "Not connected";
    if ("json".equals(option(options, "--output")) || "json".equals(option(options, "-o"))) {
      StringBuilder user = new StringBuilder("{\"running\":" + daemons() + ",\"status\":\"" + status + "\",\"version\":\"v" + VERSION + "\"");
      if (connected()) {
        user.append(",\"kubernetes_context\":").append(quote(state.getProperty("context")))
          .append(",\"namespace\":").append(quote(state.getProperty("namespace")))
          .append(",\"intercepts\":").append(intercepts().size());
      }
      System.out.println("{\"root_daemon\":{\"running\":" + daemons() + ",\"version\":\"v" + VERSION + "\"},\"user_daemon\":" + user + "}}");
    }
    else {
      System.out.println("User Daemon: " + (daemons() ? "Running" : "Not running"));
      System.out.println("  Status            : " + status);
      if (connected()) {
        System.out.println("  Kubernetes context: " + state.getProperty("context"));
        System.out.println("  Namespace         : " + state.getProperty("namespace"));
      }
    }
  }

  private void connect(List<String> options) throws Failure {
    String kubeconfig = option(options, "--kubeconfig");
    if (kubeconfig == null && System.getenv("KUBECONFIG") != null) kubeconfig = System.getenv("KUBECONFIG").split(File.pathSeparator)[0];
    String context = option(options, "--context");
    if (context == null) context = kubectl(kubeconfig, null, null, "config", "current-context").trim();
    String namespace = option(options, "--namespace");
    if (namespace == null) {
      namespace = kubectl(kubeconfig, context, null, "config", "view", "--minify", "-o", "jsonpath={..namespace}").trim();
      if (namespace.isEmpty()) namespace = "default";
    }
    kubectl(kubeconfig, context, null, "get", "namespace", namespace, "-o", "name");
    // the daemons are started for this cluster, also when the connection fails
    state.setProperty("daemons", "true");
    state.setProperty("daemon.kubeconfig", kubeconfig == null ? "" : kubeconfig);
    state.setProperty("daemon.context", context);
    String manager = kubectl(kubeconfig, context, null, "get", "deployment", "traffic-manager", "-n", MANAGER_NAMESPACE,
                             "--ignore-not-found", "-o", "jsonpath={.metadata.name} {.metadata.labels.app\\.kubernetes\\.io/version}").trim();
    if (manager.isEmpty()) {
      throw new Failure("connector.Connect: traffic manager not found, if it is not installed, please run 'telepresence helm install'");
    }
    String managerVersion = manager.substring("traffic-manager".length()).trim();
    if (!managerVersion.equals(VERSION)) {
      throw new Failure("connector.Connect: traffic manager " + managerVersion + " is outdated, use 'telepresence helm upgrade' to upgrade it");
    }
    if (!context.equals(state.getProperty("context"))) state.keySet().removeIf(key -> key.toString().startsWith(INTERCEPT));
    state.setProperty("kubeconfig", kubeconfig == null ? "" : kubeconfig);
    state.setProperty("context", context);
    state.setProperty("namespace", namespace);
    System.out.println("Connected to context " + context + ", namespace " + namespace);
  }

  /** Runs kubectl with the connected kubeconfig and context. */
  private String cluster(String input, String... args) throws Failure {
    if (!connected()) throw new Failure("Not connected");
    String kubeconfig = state.getProperty("kubeconfig");
    return kubectl(kubeconfig.isEmpty() ? null : kubeconfig, state.getProperty("context"), input, args);
  }

  /** The workloads that can be intercepted in the connected namespace, "Kind name" each: those no other workload owns. */
  private List<String[]> workloads() throws Failure {
    String output = cluster(null, "get", "deployments,replicasets,statefulsets", "-n", state.getProperty("namespace"), "-o",
                            "jsonpath={range .items[*]}{.kind} {.metadata.name} {.metadata.ownerReferences[0].kind}{\"\\n\"}{end}");
    List<String[]> result = new ArrayList<>();
    for (String line : output.split("\n")) {
      String[] parts = line.trim().split(" ");
      if (parts.length == 2) result.add(parts);
    }
    result.sort((a, b) -> a[1].compareTo(b[1]));
    return result;
  }

  /** The interceptions of the connected namespace: name, workload, kind, namespace, port. */
  private List<String[]> intercepts() {
    List<String[]> result = new ArrayList<>();
    for (String key : new TreeSet<>(state.stringPropertyNames())) {
      if (!key.startsWith(INTERCEPT)) continue;
      String[] values = state.getProperty(key).split("\\|");
      if (values[2].equals(state.getProperty("namespace"))) {
        result.add(new String[]{key.substring(INTERCEPT.length()), values[0], values[1], values[2], values[3]});
      }
    }
    return result;
  }

  private void list() throws Failure {
    List<String[]> intercepts = intercepts();
    for (String[] workload : workloads()) {
      String[] intercept = intercepts.stream().filter(it -> it[1].equals(workload[1])).findFirst().orElse(null);
      if (intercept == null) {
        // Every workload without an interception gets this line, because no traffic agent is ever
        // added to a workload; telepresence reports the agent as already installed once a workload
        // has been intercepted, also after that interception has been left.
        System.out.println(workload[1] + ": ready to intercept (traffic-agent not yet installed)");
      }
      else {
        System.out.println(workload[1] + ": intercepted");
        printIntercept(intercept);
      }
    }
  }

  private static void printIntercept(String[] intercept) {
    System.out.println("    Intercept name    : " + intercept[0]);
    System.out.println("    State             : ACTIVE");
    System.out.println("    Workload kind     : " + intercept[2]);
    System.out.println("    Destination       : 127.0.0.1:" + intercept[4]);
    System.out.println("    Intercepting      : all TCP requests");
  }

  private void intercept(List<String> options) throws Failure, IOException {
    String name = options.stream().filter(it -> !it.startsWith("-")).findFirst().orElseThrow(() -> new Failure("accepts 1 arg(s), received 0"));
    String[] workload = workloads().stream().filter(it -> it[1].equals(name)).findFirst()
      .orElseThrow(() -> new Failure("workload \"" + name + "\" not found"));
    String interceptName = option(options, "--name") != null ? option(options, "--name") : name;
    if (intercepts().stream().anyMatch(it -> it[0].equals(interceptName))) throw new Failure("intercept " + interceptName + " already exists");
    String port = option(options, "--port") != null ? option(options, "--port").split(":")[0] : "8080";
    String envFile = option(options, "--env-file");
    if (envFile != null) {
      // Writes only the literal name=value entries of the first container in the workload's pod
      // template, where telepresence writes the environment of the running intercepted container,
      // including values that come from config maps and secrets.
      Files.writeString(Path.of(envFile), cluster(null, "get", workload[0].toLowerCase(), name, "-n", state.getProperty("namespace"), "-o",
                                                  "jsonpath={range .spec.template.spec.containers[0].env[*]}{.name}={.value}{\"\\n\"}{end}"));
    }
    String[] intercept = {interceptName, name, workload[0], state.getProperty("namespace"), port};
    // Only the state file changes here; telepresence would also inject a traffic agent into the
    // workload and send its incoming traffic to the local port.
    state.setProperty(INTERCEPT + interceptName, String.join("|", name, workload[0], intercept[3], port));
    System.out.println("Using " + workload[0] + " " + name);
    printIntercept(intercept);
  }

  private void leave(List<String> options) throws Failure {
    if (options.isEmpty()) throw new Failure("accepts 1 arg(s), received 0");
    if (state.remove(INTERCEPT + options.get(0)) == null) throw new Failure("intercept \"" + options.get(0) + "\" not found");
  }

  private void quit(List<String> options) {
    boolean stopDaemons = options.contains("-s") || options.contains("--stop-daemons");
    for (String key : List.of("kubeconfig", "context", "namespace")) state.remove(key);
    state.keySet().removeIf(key -> key.toString().startsWith(INTERCEPT));
    if (stopDaemons) {
      state.setProperty("daemons", "false");
      state.remove("daemon.kubeconfig");
      state.remove("daemon.context");
    }
    System.out.println(stopDaemons ? "Telepresence Daemons quitting...done" : "Disconnected");
  }

  /**
   * `helm install` and `helm upgrade` of the traffic manager into the cluster the daemons were started for, else the
   * kubeconfig's current context; the Helm values are not read.
   */
  private void helm(List<String> options) throws Failure {
    String kubeconfig = state.getProperty("daemon.kubeconfig", "");
    if (kubeconfig.isEmpty() && System.getenv("KUBECONFIG") != null) kubeconfig = System.getenv("KUBECONFIG").split(File.pathSeparator)[0];
    String config = kubeconfig.isEmpty() ? null : kubeconfig;
    String context = state.getProperty("daemon.context");
    boolean installed = !kubectl(config, context, null, "get", "deployment", "traffic-manager", "-n", MANAGER_NAMESPACE,
                                 "--ignore-not-found", "-o", "name").isBlank();
    String command = options.isEmpty() ? "" : options.get(0);
    if (command.equals("install")) {
      if (installed) throw new Failure("traffic-manager already installed, use 'telepresence helm upgrade' instead");
    }
    else if (command.equals("upgrade")) {
      if (!installed && !options.contains("--wrm-if-not-exists")) throw new Failure("traffic-manager is not installed, use 'telepresence helm install' instead");
    }
    else {
      throw new Failure("unknown command \"" + command + "\" for \"telepresence helm\"");
    }
    if (kubectl(config, context, null, "get", "namespace", MANAGER_NAMESPACE, "--ignore-not-found", "-o", "name").isBlank()) {
      kubectl(config, context, "{\"apiVersion\": \"v1\", \"kind\": \"Namespace\", \"metadata\": {\"name\": \"" + MANAGER_NAMESPACE + "\"}}",
              "create", "-f", "-");
    }
    // No Helm release is made: the traffic manager is a bare Deployment, and an upgrade deletes it
    // and creates it again, whereas telepresence installs and upgrades a Helm chart that also
    // brings its services and roles.
    if (installed) kubectl(config, context, null, "delete", "deployment", "traffic-manager", "-n", MANAGER_NAMESPACE);
    kubectl(config, context, String.join("\n",
      "{\"apiVersion\": \"apps/v1\", \"kind\": \"Deployment\",",
      " \"metadata\": {\"name\": \"traffic-manager\", \"namespace\": \"" + MANAGER_NAMESPACE + "\",",
      "              \"labels\": {\"app\": \"traffic-manager\", \"app.kubernetes.io/version\": \"" + VERSION + "\"}},",
      " \"spec\": {\"selector\": {\"matchLabels\": {\"app\": \"traffic-manager\"}},",
      "          \"template\": {\"metadata\": {\"labels\": {\"app\": \"traffic-manager\"}},",
      "                       \"spec\": {\"containers\": [{\"name\": \"traffic-manager\", \"image\": \"tel2:" + VERSION + "\"}]}}}}"),
            "create", "-f", "-");
    System.out.println("Traffic Manager " + (installed ? "upgraded" : "installed") + " successfully");
  }

  /** Runs kubectl on the cluster of [kubeconfig] and [context] with [input]; its output, or a failure with its error. */
  private static String kubectl(String kubeconfig, String context, String input, String... args) throws Failure {
    List<String> command = new ArrayList<>(List.of("kubectl"));
    if (kubeconfig != null) command.addAll(List.of("--kubeconfig", kubeconfig));
    if (context != null) command.addAll(List.of("--context", context));
    command.addAll(Arrays.asList(args));
    try {
      Process process = new ProcessBuilder(command).start();
      try (OutputStream in = process.getOutputStream()) {
        if (input != null) in.write(input.getBytes(StandardCharsets.UTF_8));
      }
      StringBuilder error = new StringBuilder();
      Thread errorReader = new Thread(() -> error.append(readAll(process.getErrorStream())));
      errorReader.start();
      String output = readAll(process.getInputStream());
      process.waitFor(60, TimeUnit.SECONDS);
      errorReader.join();
      if (process.exitValue() != 0) {
        throw new Failure(error.toString().trim().isEmpty() ? "kubectl failed with exit code " + process.exitValue() : error.toString().trim());
      }
      return output;
    }
    catch (IOException | InterruptedException e) {
      throw new Failure("kubectl: " + e.getMessage());
    }
  }

  private static String readAll(InputStream stream) {
    try { return new String(stream.readAllBytes(), StandardCharsets.UTF_8); }
    catch (IOException e) { return ""; }
  }

  /** The value of [name] given as `name value` or `name=value`. */
  private static String option(List<String> options, String name) {
    for (int i = 0; i < options.size(); i++) {
      if (options.get(i).equals(name)) return i + 1 < options.size() ? options.get(i + 1) : null;
      if (options.get(i).startsWith(name + "=")) return options.get(i).substring(name.length() + 1);
    }
    return null;
  }

  private static String quote(String value) {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
