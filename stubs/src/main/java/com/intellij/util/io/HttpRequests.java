/* Stand-in for the IDE host: simple HTTP requests. There is no network here: only file: URLs and
   http(s) on this machine's loopback (127.0.0.1, localhost) are opened; anything else fails with an
   IOException, as an unreachable host would. The system property `standin.download.mirror`
   ("https://host/=file:/local/folder/") serves one remote prefix from this machine, as an IDE set up
   with a local mirror would. */
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Url;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class HttpRequests {
  private HttpRequests() { }

  public static @NotNull RequestBuilder request(@NotNull String url) { return new RequestBuilder(url); }
  public static @NotNull RequestBuilder request(@NotNull Url url) { return request(url.toExternalForm()); }
  public static @NotNull RequestBuilder head(@NotNull String url) { return new RequestBuilder(url).method("HEAD"); }
  /**
   * The content type is ignored, so no Content-Type header is sent, while the IDE's post request
   * sends it.
   */
  public static @NotNull RequestBuilder post(@NotNull String url, @Nullable String contentType) { return new RequestBuilder(url).method("POST"); }

  @FunctionalInterface
  public interface ConnectionTuner {
    void tune(@NotNull URLConnection connection) throws IOException;
  }

  @FunctionalInterface
  public interface RequestProcessor<T> {
    T process(@NotNull Request request) throws IOException;
  }

  public interface Request {
    @NotNull URLConnection getConnection() throws IOException;
    @NotNull InputStream getInputStream() throws IOException;
    @NotNull BufferedReader getReader() throws IOException;
    @NotNull String readString() throws IOException;
    @NotNull String readString(@Nullable ProgressIndicator indicator) throws IOException;
    byte @NotNull [] readBytes(@Nullable ProgressIndicator indicator) throws IOException;
    @NotNull File saveToFile(@NotNull File file, @Nullable ProgressIndicator indicator) throws IOException;
    @NotNull Path saveToFile(@NotNull Path file, @Nullable ProgressIndicator indicator) throws IOException;
  }

  public static final class HttpStatusException extends IOException {
    private final int statusCode;
    private final String url;
    public HttpStatusException(@NotNull String message, int statusCode, @NotNull String url) {
      super(message);
      this.statusCode = statusCode;
      this.url = url;
    }
    public @NotNull String getUrl() { return url; }
  }

  public static final class RequestBuilder {
    private final String url;
    private String method = "GET";
    private String userAgent;
    private ConnectionTuner tuner;
    private int connectTimeout = 10_000;
    private int readTimeout = 60_000;
    private boolean throwStatusCodeException = true;
    private String accept;

    RequestBuilder(String url) { this.url = url; }

    RequestBuilder method(String method) { this.method = method; return this; }
    /**
     * Sends the fixed agent "StandinHost", while the IDE sends its own product name and version.
     */
    public @NotNull RequestBuilder productNameAsUserAgent() { userAgent = "StandinHost"; return this; }
    public @NotNull RequestBuilder userAgent(@Nullable String userAgent) { this.userAgent = userAgent; return this; }
    public @NotNull RequestBuilder tuner(@Nullable ConnectionTuner tuner) { this.tuner = tuner; return this; }
    public @NotNull RequestBuilder connectTimeout(int milliseconds) { connectTimeout = milliseconds; return this; }
    public @NotNull RequestBuilder readTimeout(int milliseconds) { readTimeout = milliseconds; return this; }
    public @NotNull RequestBuilder accept(@Nullable String mimeType) { accept = mimeType; return this; }
    public @NotNull RequestBuilder throwStatusCodeException(boolean shouldThrow) { throwStatusCodeException = shouldThrow; return this; }
    /**
     * Ignored, so an http URL stays http, while the IDE's builder given true switches such a URL
     * to https.
     */
    public @NotNull RequestBuilder forceHttps(boolean forceHttps) { return this; }
    /**
     * Ignored, so no gzip encoding is asked for and bodies are never unzipped, while the IDE's
     * requests ask for gzip by default and decode it.
     */
    public @NotNull RequestBuilder gzip(boolean gzip) { return this; }

    public <T> T connect(@NotNull RequestProcessor<T> processor) throws IOException {
      RequestImpl request = new RequestImpl(this);
      try {
        return processor.process(request);
      }
      finally {
        request.close();
      }
    }

    public @NotNull String readString() throws IOException { return connect(Request::readString); }
    public @NotNull String readString(@Nullable ProgressIndicator indicator) throws IOException { return connect(r -> r.readString(indicator)); }
    public byte @NotNull [] readBytes(@Nullable ProgressIndicator indicator) throws IOException { return connect(r -> r.readBytes(indicator)); }
    public @NotNull File saveToFile(@NotNull File file, @Nullable ProgressIndicator indicator) throws IOException { return connect(r -> r.saveToFile(file, indicator)); }
    public @NotNull Path saveToFile(@NotNull Path file, @Nullable ProgressIndicator indicator) throws IOException { return connect(r -> r.saveToFile(file, indicator)); }
  }

  private static final class RequestImpl implements Request {
    private final RequestBuilder builder;
    private URLConnection connection;
    private InputStream stream;

    RequestImpl(RequestBuilder builder) { this.builder = builder; }

    @Override
    public @NotNull URLConnection getConnection() throws IOException {
      if (connection != null) return connection;
      String mirror = System.getProperty("standin.download.mirror", "");
      int split = mirror.indexOf('=');
      String target = split > 0 && builder.url.startsWith(mirror.substring(0, split))
                      ? mirror.substring(split + 1) + builder.url.substring(split) : builder.url;
      URL url = new URL(target);
      String protocol = url.getProtocol();
      if (!protocol.equals("file")) {
        boolean http = protocol.equals("http") || protocol.equals("https");
        String host = url.getHost();
        if (!http || !(host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]"))) {
          throw new IOException("No network in the stand-in host: cannot open " + builder.url);
        }
      }
      URLConnection c = url.openConnection();
      c.setConnectTimeout(builder.connectTimeout);
      c.setReadTimeout(builder.readTimeout);
      if (builder.userAgent != null) c.setRequestProperty("User-Agent", builder.userAgent);
      if (builder.accept != null) c.setRequestProperty("Accept", builder.accept);
      if (c instanceof HttpURLConnection) ((HttpURLConnection)c).setRequestMethod(builder.method);
      if (builder.tuner != null) builder.tuner.tune(c);
      connection = c;
      return c;
    }

    @Override
    public @NotNull InputStream getInputStream() throws IOException {
      if (stream != null) return stream;
      URLConnection c = getConnection();
      if (c instanceof HttpURLConnection && builder.throwStatusCodeException) {
        int code = ((HttpURLConnection)c).getResponseCode();
        if (code >= 400) throw new HttpStatusException("Request failed with status code " + code, code, builder.url);
      }
      stream = c.getInputStream();
      return stream;
    }

    private Charset charset() throws IOException {
      String type = getConnection().getContentType();
      if (type != null) {
        for (String part : type.split(";")) {
          part = part.trim();
          if (part.toLowerCase().startsWith("charset=")) {
            try { return Charset.forName(part.substring(8).replace("\"", "")); } catch (Exception ignored) { }
          }
        }
      }
      return StandardCharsets.UTF_8;
    }

    @Override public @NotNull BufferedReader getReader() throws IOException { return new BufferedReader(new InputStreamReader(getInputStream(), charset())); }
    @Override public @NotNull String readString() throws IOException { return readString(null); }
    @Override public @NotNull String readString(@Nullable ProgressIndicator indicator) throws IOException { return new String(readBytes(indicator), charset()); }

    @Override
    public byte @NotNull [] readBytes(@Nullable ProgressIndicator indicator) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      copy(getInputStream(), out, indicator);
      return out.toByteArray();
    }

    @Override
    public @NotNull File saveToFile(@NotNull File file, @Nullable ProgressIndicator indicator) throws IOException {
      saveToFile(file.toPath(), indicator);
      return file;
    }

    @Override
    public @NotNull Path saveToFile(@NotNull Path file, @Nullable ProgressIndicator indicator) throws IOException {
      if (file.getParent() != null) Files.createDirectories(file.getParent());
      try (OutputStream out = Files.newOutputStream(file)) {
        copy(getInputStream(), out, indicator);
      }
      catch (IOException | RuntimeException e) {
        Files.deleteIfExists(file);
        throw e;
      }
      return file;
    }

    private static void copy(InputStream in, OutputStream out, @Nullable ProgressIndicator indicator) throws IOException {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) >= 0) {
        // The indicator is only checked for cancellation once per buffer, while the IDE's copy
        // also reports a fraction on it when the length is known.
        if (indicator != null) indicator.checkCanceled();
        out.write(buffer, 0, n);
      }
    }

    void close() {
      try {
        if (stream != null) stream.close();
      }
      catch (IOException ignored) {
      }
      if (connection instanceof HttpURLConnection) ((HttpURLConnection)connection).disconnect();
    }
  }
}
