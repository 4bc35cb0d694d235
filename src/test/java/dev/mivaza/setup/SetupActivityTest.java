/*
 * Runs SetupActivity under Robolectric against a release folder served through Start.serve, with
 * Start.HostSession registered as a shadow. Each test launches a fresh activity and presses a
 * button, and Start.settle finishes the work with chosen install and uninstall statuses. The test
 * then checks the screen, the status line and the installed version. Together they cover the first
 * install, update, reinstall, each failure message and the permission prompt.
 */
package dev.mivaza.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import github.ReleaseServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.HostSession.class)
public class SetupActivityTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  private File release;
  private final byte[] apk = "the Mivaza apk".getBytes();

  @Before
  public void setUp() throws Exception {
    // Holds an APK and a .dm, so the served release offers both assets.
    this.release = this.temp.newFolder("1.4.0");
    Files.write(new File(this.release, "mivaza.apk").toPath(), this.apk);
    Files.write(new File(this.release, "mivaza.dm").toPath(), "profile".getBytes());
    // Grants the install permission so startInstall gets past its permission check;
    // installAsksForThePermission turns it off.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
  }

  private static SetupActivity launch() {
    return Robolectric.buildActivity(SetupActivity.class).setup().get();
  }

  /** Presses the view and lets the install or removal run to its end. */
  private static void press(final SetupActivity activity, final View button, final int installStatus, final int uninstallStatus) throws Exception {
    button.performClick();
    Start.settle(activity, "1.4.0", installStatus, uninstallStatus);
  }

  @Test
  public void firstLaunchOffersInstall() {
    final SetupActivity activity = launch();
    assertEquals("Install Mivaza", activity.titleView.getText().toString());
    assertTrue(activity.bodyView.getText().toString().startsWith("Mivaza Setup downloads the latest Mivaza from GitHub"));
    assertEquals("Install Mivaza", activity.primaryButton.getText().toString());
    assertEquals(View.GONE, activity.secondaryButton.getVisibility());
  }

  @Test
  public void installDownloadsClearsOldFilesAndCommits() throws Exception {
    final SetupActivity activity = launch();
    final File old = new File(activity.getCacheDir(), "mivaza/old/file");
    old.getParentFile().mkdirs();
    old.createNewFile();
    // try-with-resources stops the server once the install has settled.
    try (ReleaseServer server = Start.serve(this.release)) {
      activity.primaryButton.performClick();
      assertEquals("Getting the latest version…", activity.statusView.getText().toString());
      // Blanking the status shows whether the second press below writes anything.
      activity.setStatus("");
      // A second press while busy starts nothing.
      activity.primaryButton.performClick();
      assertEquals("", activity.statusView.getText().toString());
      // 0, 0: both the install and any uninstall succeed.
      Start.settle(activity, "1.4.0", 0, 0);
    }
    assertEquals("Mivaza is installed", activity.titleView.getText().toString());
    assertEquals("Open Mivaza", activity.primaryButton.getText().toString());
    assertEquals("1.4.0", activity.getInstalledVersion());
    // The download is kept in the cache as mivaza/base.apk, byte for byte.
    assertArrayEquals(this.apk, Files.readAllBytes(new File(activity.getCacheDir(), "mivaza/base.apk").toPath()));
    assertTrue(new File(activity.getCacheDir(), "mivaza/base.dm").isFile());
    // The stale mivaza/old folder is gone after the install.
    assertFalse(old.getParentFile().exists());
  }

  /**
   * Launches, breaks the release as asked while the server runs, presses Install and returns the
   * status text; every failure has to leave Try again on the button and Mivaza uninstalled.
   */
  private String failedInstall(final int installStatus, final Runnable breakRelease) throws Exception {
    final SetupActivity activity = launch();
    try (ReleaseServer server = Start.serve(this.release)) {
      breakRelease.run();
      press(activity, activity.primaryButton, installStatus, 0);
    }
    assertEquals("Try again", activity.primaryButton.getText().toString());
    assertNull(activity.getInstalledVersion());
    return activity.statusView.getText().toString();
  }

  @Test
  public void installErrorsOfferTryAgain() throws Exception {
    final File apkFile = new File(this.release, "mivaza.apk");
    // Status 1 is a plain install failure, and 3 is a cancel.
    assertEquals("Mivaza wasn't installed (error 1).", this.failedInstall(1, () -> { }));
    assertEquals("The install was cancelled.", this.failedInstall(3, () -> { }));
    // Deleting the APK after the server started makes its download answer 404.
    assertEquals("The download failed (404). Try again.", this.failedInstall(0, apkFile::delete));
    // The folder now holds only the .dm file.
    assertEquals("The latest Mivaza release has no APK yet. Try again later.", this.failedInstall(0, () -> { }));
    // A folder that doesn't exist makes the release lookup itself answer 404.
    this.release = new File(this.temp.getRoot(), "missing");
    assertEquals("GitHub didn't answer (404). Try again in a moment.", this.failedInstall(0, () -> { }));
  }

  @Test
  public void checksumMismatchFailsAndTryAgainInstalls() throws Exception {
    final SetupActivity activity = launch();
    final File apkFile = new File(this.release, "mivaza.apk");
    try (ReleaseServer server = Start.serve(this.release)) {
      // Changing the APK after serving makes the download miss the checksum the release carries;
      // restoring it lets Try again install.
      Files.write(apkFile.toPath(), "changed".getBytes());
      press(activity, activity.primaryButton, 0, 0);
      assertEquals("The download didn't match its checksum. Try again.", activity.statusView.getText().toString());
      Files.write(apkFile.toPath(), this.apk);
      press(activity, activity.primaryButton, 0, 0);
    }
    assertEquals("Mivaza is installed", activity.titleView.getText().toString());
  }

  @Test
  public void installedScreenOpensMivaza() {
    // Before Start.register nothing is installed, so Open only reports that.
    assertEquals("Mivaza isn't installed yet.", this.openMivaza(launch()));
    Start.register("1.3.0");
    final SetupActivity activity = launch();
    assertTrue(activity.bodyView.getText().toString().startsWith("You have Mivaza 1.3.0. "));
    assertEquals("Open Mivaza", activity.primaryButton.getText().toString());
    this.openMivaza(activity);
    // Open starts Mivaza's launch activity, .Home in its package.
    assertEquals("dev.mivaza.launcher/.Home", shadowOf(activity).getNextStartedActivity().getComponent().flattenToShortString());
  }

  private String openMivaza(final SetupActivity activity) {
    activity.launchLauncher();
    return activity.statusView.getText().toString();
  }

  @Test
  public void updateInstallsTheLatestOverTheInstalledVersion() throws Exception {
    Start.register("1.3.0");
    final SetupActivity activity = launch();
    assertEquals("Update Mivaza", ((TextView) activity.secondaryButton).getText().toString());
    try (ReleaseServer server = Start.serve(this.release)) {
      // Update is the secondary button here; it runs the same download and install, replacing
      // 1.3.0 with 1.4.0.
      press(activity, activity.secondaryButton, 0, 0);
    }
    assertEquals("1.4.0", activity.getInstalledVersion());
    assertEquals("Mivaza is installed", activity.titleView.getText().toString());
  }

  @Test
  public void reinstallRemovesAndInstallsAgain() throws Exception {
    Start.register("1.3.0");
    // A written handoff plus an installed Mivaza selects the reinstall screen.
    Start.writeHandoff("settings".getBytes());
    final SetupActivity cancelled = launch();
    assertEquals("Cancel", ((TextView) cancelled.secondaryButton).getText().toString());
    // Cancel finishes the activity.
    cancelled.secondaryButton.performClick();
    assertTrue(cancelled.isFinishing());
    final SetupActivity activity = launch();
    assertEquals("Reinstall Mivaza", activity.titleView.getText().toString());
    try (ReleaseServer server = Start.serve(this.release)) {
      // Uninstall status 1 makes the removal fail, leaving 1.3.0 in place; the retry with 0
      // removes it and installs 1.4.0.
      press(activity, activity.primaryButton, 0, 1);
      assertEquals("Mivaza wasn't removed (error 1).", activity.statusView.getText().toString());
      assertEquals("1.3.0", activity.getInstalledVersion());
      press(activity, activity.primaryButton, 0, 0);
    }
    assertEquals("1.4.0", activity.getInstalledVersion());
    // After the reinstall, the body tells the user the settings come back when Mivaza opens.
    assertTrue(activity.bodyView.getText().toString().startsWith("Open Mivaza: your settings come back"));
  }

  @Test
  public void installAsksForThePermission() {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    final SetupActivity activity = launch();
    activity.primaryButton.performClick();
    final Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
    assertEquals("package:dev.mivaza.setup", settings.getDataString());
    assertEquals("Allow Mivaza Setup to install apps, then come back.", activity.statusView.getText().toString());
    // Makes Robolectric throw ActivityNotFoundException for intents that no activity resolves, so
    // startInstall falls back to its other message.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    activity.startInstall();
    assertEquals("Mivaza Setup needs permission to install apps. Allow it, then press Install again.", activity.statusView.getText().toString());
  }
}
