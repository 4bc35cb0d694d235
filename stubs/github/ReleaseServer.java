/*
 * Stand-in for GitHub's "releases/latest" API, which can't be reached from here: a small server on
 * the JDK's HttpServer, bound to 127.0.0.1 on a free port. The release is read from a folder when
 * the server starts: its tag is the "tag" file's text (or the folder's name), and every other file
 * is an asset with its name, size, browser_download_url and "sha256:" digest. /releases/latest
 * answers 404 when the folder is missing; assets are served from the folder as they are then, with
 * Content-Length, and 404 once gone.
 */
package github;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReleaseServer implements AutoCloseable {
  private final HttpServer server;
  private final File folder;
  private final String release;

  /** The release's tag. */
  public final String tag;

  /** The address of releases/latest. */
  public final String url;

  public ReleaseServer(final File folder) throws Exception {
    this.folder = folder;
    final File tagFile = new File(folder, "tag");
    this.tag = tagFile.isFile() ? Files.readString(tagFile.toPath()).trim() : folder.getName();
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    final String base = "http://127.0.0.1:" + this.server.getAddress().getPort();
    this.url = base + "/releases/latest";
    final File[] files = folder.listFiles();
    if (files == null) {
      this.release = null;
    } else {
      final JSONArray assets = new JSONArray();
      for (final File file : files) {
        if (file.isFile() && !file.equals(tagFile)) {
          final byte[] hash = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
          final StringBuilder digest = new StringBuilder("sha256:");
          for (final byte b : hash) {
            digest.append(String.format("%02x", b));
          }
          assets.put(new JSONObject().put("name", file.getName()).put("size", file.length())
              .put("browser_download_url", base + "/assets/" + file.getName()).put("digest", digest));
        }
      }
      this.release = new JSONObject().put("tag_name", this.tag).put("assets", assets).toString();
    }
    this.server.createContext("/", this::answer);
    this.server.start();
  }

  private void answer(final HttpExchange exchange) throws IOException {
    final String path = exchange.getRequestURI().getPath();
    byte[] body = null;
    if (path.equals("/releases/latest") && this.release != null) {
      body = this.release.getBytes(StandardCharsets.UTF_8);
    } else if (path.startsWith("/assets/")) {
      final File asset = new File(this.folder, path.substring(8));
      if (asset.isFile()) {
        body = Files.readAllBytes(asset.toPath());
      }
    }
    if (body == null) {
      exchange.sendResponseHeaders(404, -1);
    } else {
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
    exchange.close();
  }

  @Override
  public void close() {
    this.server.stop(0);
  }
}
