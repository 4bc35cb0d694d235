/*
 * The start: runs Mivaza Setup under Robolectric against the stubs/ release server, presses the
 * buttons it is told to and prints each screen. README's start command runs it:
 *   mvn -q test -Dtest=Start -Dfolder=FOLDER [-Dpress=primary,secondary,retry] [-Dinstalled=VERSION]
 *       [-Dhandoff=true] [-Dinstall=STATUS] [-Duninstall=STATUS] [-Dlang=es|pt] [-Dpermission=false]
 * It does the host's part and no more: it answers a committed install session with its status
 * (0 by default) and then registers Mivaza with the release's tag and a launch activity, answers
 * an uninstall with its status and then removes Mivaza, and can start with Mivaza installed, with
 * a hand-off written through HandoffProvider, in another language or without the install
 * permission. Robolectric's own session commit reports no status, so HostSession keeps the status
 * receiver for the host to answer.
 */
package dev.mivaza.setup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import github.ReleaseServer;

import java.io.File;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.HostSession.class)
public class Start {
  /**
   * Keeps a committed session's status receiver until the host answers it.
   */
  @Implements(PackageInstaller.Session.class)
  public static class HostSession extends ShadowPackageInstaller.ShadowSession {
    static volatile IntentSender committed;

    @Implementation
    @Override
    protected void commit(final IntentSender statusReceiver) {
      committed = statusReceiver;
    }
  }

  private static IntentSender answeredUninstall;

  @Test
  public void run() throws Exception {
    if (System.getProperty("lang") != null) {
      RuntimeEnvironment.setQualifiers(System.getProperty("lang"));
    }
    final Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(!"false".equals(System.getProperty("permission")));
    try (ReleaseServer server = serve(new File(System.getProperty("folder", "release")))) {
      if (System.getProperty("installed") != null) {
        register(System.getProperty("installed"));
      }
      if (Boolean.getBoolean("handoff")) {
        writeHandoff("settings".getBytes());
      }
      final SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
      print(activity, "start");
      for (final String press : System.getProperty("press", "").split(",")) {
        if (!press.isEmpty()) {
          (press.equals("secondary") ? activity.secondaryButton : activity.primaryButton).performClick();
          settle(activity, server.tag, Integer.getInteger("install", 0), Integer.getInteger("uninstall", 0));
          print(activity, press);
        }
      }
    }
  }

  /**
   * Starts the release server on the folder and points the app at it.
   */
  public static ReleaseServer serve(final File folder) throws Exception {
    final ReleaseServer server = new ReleaseServer(folder);
    System.setProperty("mivaza.releases", server.url);
    return server;
  }

  /**
   * Registers Mivaza as installed with the version and a launch activity.
   */
  public static void register(final String version) {
    final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    final PackageInfo info = new PackageInfo();
    info.packageName = SetupActivity.MIVAZA_PACKAGE;
    info.versionName = version;
    packages.installPackage(info);
    final ComponentName home = new ComponentName(SetupActivity.MIVAZA_PACKAGE, SetupActivity.MIVAZA_PACKAGE + ".Home");
    packages.addActivityIfNotPresent(home);
    final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    packages.addIntentFilterForActivity(home, launcher);
  }

  /**
   * Writes a hand-off archive as Mivaza does, through HandoffProvider.
   */
  public static void writeHandoff(final byte[] archive) throws Exception {
    final HandoffProvider provider = Robolectric.setupContentProvider(HandoffProvider.class, "dev.mivaza.setup.handoff");
    try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(provider.openFile(Uri.parse("content://dev.mivaza.setup.handoff/handoff"), "w"))) {
      out.write(archive);
    }
  }

  /**
   * Idles the main looper and answers the installer until the activity is no longer busy.
   */
  public static void settle(final SetupActivity activity, final String version, final int installStatus, final int uninstallStatus) throws Exception {
    final Application app = RuntimeEnvironment.getApplication();
    final long end = System.currentTimeMillis() + 30000;
    do {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
      final IntentSender install = HostSession.committed;
      if (install != null) {
        HostSession.committed = null;
        if (installStatus == 0) {
          register(version);
        }
        install.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, installStatus), null, null);
      }
      final IntentSender uninstall = shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver(SetupActivity.MIVAZA_PACKAGE);
      if (uninstall != null && uninstall != answeredUninstall) {
        answeredUninstall = uninstall;
        if (uninstallStatus == 0) {
          shadowOf(app.getPackageManager()).removePackage(SetupActivity.MIVAZA_PACKAGE);
        }
        uninstall.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, uninstallStatus), null, null);
      }
      shadowOf(Looper.getMainLooper()).idle();
    } while (activity.busy && System.currentTimeMillis() < end);
  }

  private static void print(final SetupActivity activity, final String step) {
    final TextView secondary = (TextView) activity.secondaryButton;
    System.out.println("[" + step + "]");
    System.out.println("  title:     " + activity.titleView.getText());
    System.out.println("  body:      " + activity.bodyView.getText());
    System.out.println("  status:    " + activity.statusView.getText());
    System.out.println("  primary:   " + activity.primaryButton.getText() + (activity.primaryButton.isEnabled() ? "" : " (disabled)"));
    System.out.println("  secondary: " + (secondary.getVisibility() == View.VISIBLE ? secondary.getText() : "(hidden)"));
    final Intent started = shadowOf(activity).getNextStartedActivity();
    if (started != null) {
      System.out.println("  started:   " + (started.getComponent() != null ? started.getComponent().flattenToShortString() : started.getAction() + " " + started.getData()));
    }
    if (activity.isFinishing()) {
      System.out.println("  finished");
    }
  }
}
