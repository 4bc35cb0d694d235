/*
 * The app's one screen. It shows whether Mivaza is installed, downloads the latest release from
 * GitHub on a worker thread, installs it through a PackageInstaller session and, while a hand-off
 * archive is waiting, removes Mivaza and installs it again. Results come back through
 * InstallResultReceiver and are shown by the tasks in app.setup.tasks on the main thread.
 */
package dev.mivaza.setup;

import app.setup.tasks.ClickHandler;
import app.setup.tasks.InstallResultCallback;
import app.setup.tasks.InstallTask;
import app.setup.tasks.LocalizedStrings;
import app.setup.tasks.ReflectiveFunction;
import app.setup.tasks.ReleaseInfo;
import app.setup.tasks.SetupUtils;

import callbacks.ProgressCallback;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Installs, updates and reinstalls Mivaza.
 */
public final class SetupActivity extends Activity {
  /**
   * The package that Mivaza installs as.
   */
  public static final String MIVAZA_PACKAGE = "dev.mivaza.launcher";

  /**
   * GitHub's address for Mivaza's latest release; the system property mivaza.releases replaces it.
   */
  public static final String RELEASES_URL = "https://api.github.com/repos/mivaza/mivaza/releases/latest";

  /**
   * Bound to the main looper, so a runnable posted here from a worker thread runs on the UI
   * thread, the only thread allowed to touch the views below.
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * True while an install or removal runs, so that a second one does not start.
   */
  public boolean busy;

  /**
   * Looked up in onCreate from the setup layout; they stay null until then, so nothing that
   * touches them may run before onCreate.
   */
  public TextView titleView;

  public TextView bodyView;

  public TextView statusView;

  public TextView primaryButton;

  /**
   * Held as a plain View; onCreate casts it to TextView to set its label, which holds only while
   * the layout's secondary view is a TextView.
   */
  public View secondaryButton;

  /**
   * Chooses one of three screens in a fixed order. With no installed version it shows the install
   * screen, even when a hand-off archive is waiting. An installed Mivaza with a hand-off gives the
   * reinstall screen, and otherwise the installed screen offers Open and Update. Each button gets
   * a ClickHandler whose integer differs per action.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.setup);
    this.titleView = this.findViewById(R.id.title);
    this.bodyView = this.findViewById(R.id.body);
    this.statusView = this.findViewById(R.id.status);
    this.primaryButton = this.findViewById(R.id.primary);
    this.secondaryButton = this.findViewById(R.id.secondary);
    final TextView secondary = (TextView) this.secondaryButton;
    final String version = this.getInstalledVersion();
    if (version == null) {
      this.titleView.setText(LocalizedStrings.localize("Install Mivaza"));
      this.bodyView.setText(LocalizedStrings.localize("Mivaza Setup downloads the latest Mivaza from GitHub and installs it the way an app store does, so Android lets you turn on Mivaza's Home button afterwards."));
      this.primaryButton.setText(LocalizedStrings.localize("Install Mivaza"));
      this.primaryButton.setOnClickListener(new ClickHandler(2, this));
      // Only one action applies before Mivaza is installed, so the secondary button is taken out
      // of the layout rather than left blank.
      secondary.setVisibility(View.GONE);
    } else if (SetupUtils.hasHandoff(this)) {
      this.titleView.setText(LocalizedStrings.localize("Reinstall Mivaza"));
      this.bodyView.setText(LocalizedStrings.localize("Your settings, sign-ins and recommendations are saved. Mivaza Setup removes Mivaza and installs it again, so Android lets you turn on the Home button. Android will ask you to confirm removing Mivaza."));
      this.primaryButton.setText(LocalizedStrings.localize("Reinstall Mivaza"));
      this.primaryButton.setOnClickListener(new ClickHandler(0, this));
      secondary.setText(LocalizedStrings.localize("Cancel"));
      secondary.setOnClickListener(new ClickHandler(1, this));
    } else {
      this.titleView.setText(LocalizedStrings.localize("Mivaza is installed"));
      // {0} takes the versionName, so 1.3.0 gives "You have Mivaza 1.3.0. If Android…".
      this.bodyView.setText(LocalizedStrings.localize("You have Mivaza {0}. If Android won't let you turn on its Home button, open Mivaza and choose Mivaza as Home in its settings: it walks you through a quick reinstall that keeps your settings.", version));
      this.primaryButton.setText(LocalizedStrings.localize("Open Mivaza"));
      this.primaryButton.setOnClickListener(new ClickHandler(4, this));
      secondary.setText(LocalizedStrings.localize("Update Mivaza"));
      secondary.setOnClickListener(new ClickHandler(3, this));
    }
  }

  /**
   * Does nothing while busy. Without permission to install packages, it sends the user to the
   * system screen for this package and leaves busy false, so the next press checks again; a device
   * with no such screen gets a message instead. Otherwise it marks busy, disables the primary
   * button and runs InstallTask on a new thread, since network work is not allowed on Android's
   * main thread.
   */
  public final void startInstall() {
    if (this.busy) {
      return;
    }
    if (!this.getPackageManager().canRequestPackageInstalls()) {
      try {
        this.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + this.getPackageName())));
        this.setStatus(LocalizedStrings.localize("Allow Mivaza Setup to install apps, then come back."));
      } catch (final ActivityNotFoundException e) {
        this.setStatus(LocalizedStrings.localize("Mivaza Setup needs permission to install apps. Allow it, then press Install again."));
      }
      return;
    }
    this.busy = true;
    this.primaryButton.setEnabled(false);
    this.setStatus(LocalizedStrings.localize("Getting the latest version…"));
    new Thread(new InstallTask(this, 0)).start();
  }

  /**
   * Sets the uninstall callback before asking the installer, so it is in place when the result
   * broadcast arrives; the outcome comes back through InstallResultReceiver, not from this call.
   */
  public final void startUninstall() {
    if (this.busy) {
      return;
    }
    this.busy = true;
    this.primaryButton.setEnabled(false);
    this.setStatus(LocalizedStrings.localize("Removing Mivaza…"));
    InstallResultReceiver.uninstallCallback = new InstallResultCallback(this, 1);
    try {
      // Request code 1 keeps this PendingIntent apart from the install one (code 0). Both target
      // the same receiver, and extras don't count when Android matches PendingIntents, so with
      // FLAG_UPDATE_CURRENT a shared code would make them one.
      this.getPackageManager().getPackageInstaller().uninstall(MIVAZA_PACKAGE, this.resultIntent(1, "uninstall").getIntentSender());
    } catch (final RuntimeException e) {
      // A failure thrown by the call itself clears busy through showError and offers a retry that
      // calls startUninstall again.
      this.showError(LocalizedStrings.localize("Mivaza couldn't be removed. Try again."), new ReflectiveFunction(this, "startUninstall", "startUninstall()V", 0));
    }
  }

  public final void launchLauncher() {
    // getLaunchIntentForPackage gives null when the package is absent or has no launcher entry, so
    // that case only sets a status.
    final Intent launch = this.getPackageManager().getLaunchIntentForPackage(MIVAZA_PACKAGE);
    if (launch == null) {
      this.setStatus(LocalizedStrings.localize("Mivaza isn't installed yet."));
    } else {
      this.startActivity(launch);
    }
  }

  /**
   * Mivaza's versionName, or null when it is not installed.
   */
  public final String getInstalledVersion() {
    try {
      // getPackageInfo throws NameNotFoundException for an absent package, which becomes null
      // here.
      return this.getPackageManager().getPackageInfo(MIVAZA_PACKAGE, 0).versionName;
    } catch (final PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  public final void setStatus(final String status) {
    // Touches a view, so a caller on the worker thread has to post through mainHandler first.
    this.statusView.setText(status);
  }

  /**
   * Shows the error and turns the primary button into "Try again", which runs retry.
   */
  public final void showError(final String error, final ReflectiveFunction retry) {
    // Clearing busy first lets the retry pass the busy check in startInstall or startUninstall.
    this.busy = false;
    this.setStatus(error);
    this.primaryButton.setText(LocalizedStrings.localize("Try again"));
    this.primaryButton.setEnabled(true);
    this.primaryButton.setOnClickListener(new ClickHandler(5, retry));
  }

  /**
   * Writes the APK, and the .dm file when there is one, into a session and commits it. Runs on the
   * worker thread.
   */
  public final void installPackage(final File apk, final File dm) throws IOException {
    // The callback is registered before the session exists, so it is already set when the commit's
    // broadcast arrives.
    InstallResultReceiver.installCallback = new InstallResultCallback(this, 0);
    final PackageInstaller installer = this.getPackageManager().getPackageInstaller();
    final PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
    // setPackageSource exists from API 33; marking the source as a store is skipped on older
    // releases.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      params.setPackageSource(PackageInstaller.PACKAGE_SOURCE_STORE);
    }
    // createSession returns an id that openSession turns into a writable session;
    // try-with-resources closes it after commit, and an IOException from a write skips the commit
    // and reaches the worker thread.
    try (PackageInstaller.Session session = installer.openSession(installer.createSession(params))) {
      write(session, apk, "base.apk");
      if (dm != null) {
        // Named base.dm so its name matches base.apk, the pairing the installer uses for a dex
        // metadata file.
        write(session, dm, "base.dm");
      }
      session.commit(this.resultIntent(0, "install").getIntentSender());
    }
  }

  private static void write(final PackageInstaller.Session session, final File file, final String name) throws IOException {
    // Declares the file's length to openWrite and copies without progress; fsync before the stream
    // closes flushes the written bytes to storage before commit.
    try (InputStream in = new FileInputStream(file); OutputStream out = session.openWrite(name, 0, file.length())) {
      copy(in, out, file.length(), null);
      session.fsync(out);
    }
  }

  private PendingIntent resultIntent(final int requestCode, final String op) {
    // FLAG_MUTABLE lets the installer fill in EXTRA_STATUS and its related extras when it sends
    // the result; the op extra, install or uninstall, tells the receiver which callback to call.
    final Intent intent = new Intent(this, InstallResultReceiver.class).putExtra("op", op);
    return PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
  }

  private static HttpURLConnection open(final String address) throws IOException {
    final HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
    // Connect waits up to 15 seconds and each read up to 30; a stalled server then raises
    // SocketTimeoutException, an IOException.
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(30000);
    return connection;
  }

  /**
   * Reads the latest release: its tag, the .apk asset with its sha256 digest and the optional .dm
   * asset.
   */
  public static ReleaseInfo fetchLatestRelease() throws Exception {
    final HttpURLConnection connection = open(System.getProperty("mivaza.releases", RELEASES_URL));
    try {
      connection.setRequestProperty("Accept", "application/vnd.github+json");
      final int code = connection.getResponseCode();
      // Any status but 200 is an error with its code; for example, 404 gives "GitHub didn't answer
      // (404). Try again in a moment."
      if (code != 200) {
        throw new IllegalStateException(LocalizedStrings.localize("GitHub didn't answer ({0}). Try again in a moment.", code));
      }
      final ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream()) {
        // Length -1 turns progress off; the whole JSON body is buffered in memory before parsing.
        copy(in, body, -1, null);
      }
      final JSONObject release = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
      final JSONArray assets = release.optJSONArray("assets");
      String apkUrl = null;
      String patchUrl = null;
      String checksum = null;
      // A release without an assets array skips the loop and fails below. Only the first .apk and
      // the first .dm count, and later ones are ignored.
      for (int index = 0; assets != null && index < assets.length(); index++) {
        final JSONObject asset = assets.getJSONObject(index);
        final String name = asset.optString("name");
        if (name.endsWith(".apk") && apkUrl == null) {
          apkUrl = asset.getString("browser_download_url");
          final String digest = asset.optString("digest", "");
          // A digest of "sha256:<hex>" keeps what follows its 7-character prefix; a missing digest
          // or another algorithm leaves checksum null.
          checksum = digest.startsWith("sha256:") ? digest.substring(7) : null;
        } else if (name.endsWith(".dm") && patchUrl == null) {
          patchUrl = asset.getString("browser_download_url");
        }
      }
      if (apkUrl == null) {
        throw new IllegalStateException(LocalizedStrings.localize("The latest Mivaza release has no APK yet. Try again later."));
      }
      // getString throws JSONException when tag_name is missing, so a release must carry a tag;
      // patchUrl and checksum may be null.
      return new ReleaseInfo(release.getString("tag_name"), apkUrl, patchUrl, checksum);
    } finally {
      connection.disconnect();
    }
  }

  /**
   * Downloads address into target, reporting each new whole percent to progress.
   */
  public static void downloadFile(final String address, final File target, final ProgressCallback progress) throws IOException {
    final HttpURLConnection connection = open(address);
    try {
      final int code = connection.getResponseCode();
      // Non-200 answers throw with their code, as in "The download failed (404). Try again.".
      if (code != 200) {
        throw new IllegalStateException(LocalizedStrings.localize("The download failed ({0}). Try again.", code));
      }
      // FileOutputStream overwrites target from its start; an unknown content length (-1) means no
      // progress is reported.
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
        copy(in, out, connection.getContentLengthLong(), progress);
      }
    } finally {
      connection.disconnect();
    }
  }

  /**
   * Copies in 64 KiB chunks and reports only when the whole percent changes; reported starts at
   * -1, so even 0 is reported once. For a 200,000-byte file the chunks give 65536×100/200000 = 32,
   * then 65, then 98, then 100 at the end. A length of 0 or less, or no callback, skips reporting;
   * done×100 is long arithmetic, so large files don't overflow.
   */
  private static void copy(final InputStream in, final OutputStream out, final long length, final ProgressCallback progress) throws IOException {
    final byte[] buffer = new byte[65536];
    long done = 0;
    int reported = -1;
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
      done += read;
      if (progress != null && length > 0 && (int) (done * 100 / length) != reported) {
        reported = (int) (done * 100 / length);
        progress.onProgress(reported);
      }
    }
  }

  /**
   * The file's SHA-256 digest in lower-case hex.
   */
  public static String sha256Hex(final File file) throws IOException, NoSuchAlgorithmException {
    // Reads in 64 KiB chunks so a large APK is never held whole in memory. %02x on a byte prints
    // its unsigned value, so -1 becomes "ff", and the 32-byte digest yields 64 characters.
    final MessageDigest digest = MessageDigest.getInstance("SHA-256");
    try (InputStream in = new FileInputStream(file)) {
      final byte[] buffer = new byte[65536];
      int read;
      while ((read = in.read(buffer)) != -1) {
        digest.update(buffer, 0, read);
      }
    }
    final StringBuilder hex = new StringBuilder();
    for (final byte b : digest.digest()) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}
