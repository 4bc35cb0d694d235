/*
 * Feeds InstallResultReceiver hand-built broadcasts and records what reaches the install and
 * uninstall callbacks as "op succeeded message" strings. Statuses use PackageInstaller's values: 0
 * success, -1 pending user action, 1 failure, 3 aborted, 4 invalid. The tests check the message
 * chosen for each status, and that a pending confirmation is started only when it points at
 * another app's component.
 */
package dev.mivaza.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallResultReceiverTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<String> results = new ArrayList<>();

  @Before
  public void setUp() {
    // Both static callbacks are replaced before each test, so results land in the list rather than
    // on a screen.
    InstallResultReceiver.installCallback = (succeeded, message) -> this.results.add("install " + succeeded + " " + message);
    InstallResultReceiver.uninstallCallback = (succeeded, message) -> this.results.add("uninstall " + succeeded + " " + message);
  }

  private String receive(final String op, final int status, final String message, final Intent confirmation) {
    final Intent intent = new Intent().putExtra("op", op).putExtra(PackageInstaller.EXTRA_STATUS, status).putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message);
    if (confirmation != null) {
      intent.putExtra(Intent.EXTRA_INTENT, confirmation);
    }
    new InstallResultReceiver().onReceive(this.app, intent);
    // Takes the oldest result, or null when no callback was called.
    return this.results.isEmpty() ? null : this.results.remove(0);
  }

  @Test
  public void successAndCancelReachTheCallbackOfTheOp() {
    assertEquals("install true null", this.receive("install", 0, null, null));
    assertEquals("uninstall true null", this.receive("uninstall", 0, null, null));
    // A null op is handled as an install.
    assertEquals("install false The install was cancelled.", this.receive(null, 3, null, null));
    assertEquals("uninstall false Mivaza wasn't removed, so nothing changed.", this.receive("uninstall", 3, null, null));
  }

  @Test
  public void otherStatusesFailWithTheInstallersMessageOrTheStatus() {
    // The installer's message is preferred; without one, the numeric status is shown instead.
    assertEquals("install false Mivaza wasn't installed: INSTALL_FAILED_INVALID_APK.", this.receive("install", 4, "INSTALL_FAILED_INVALID_APK", null));
    assertEquals("install false Mivaza wasn't installed (error 4).", this.receive("install", 4, null, null));
    assertEquals("uninstall false Mivaza wasn't removed: DELETE_FAILED.", this.receive("uninstall", 1, "DELETE_FAILED", null));
    assertEquals("uninstall false Mivaza wasn't removed (error 1).", this.receive("uninstall", 1, null, null));
  }

  @Test
  public void pendingUserActionLaunchesOnlyAnotherAppsConfirmation() {
    // Makes Mivaza appear installed, so its Home component can be started.
    Start.register("1.4.0");
    final ComponentName other = new ComponentName(SetupActivity.MIVAZA_PACKAGE, SetupActivity.MIVAZA_PACKAGE + ".Home");
    // A confirmation aimed at Mivaza's component is started, and no callback runs.
    assertNull(this.receive("uninstall", -1, null, new Intent().setComponent(other)));
    assertEquals(other, shadowOf(this.app).getNextStartedActivity().getComponent());
    final String failure = "uninstall false Android didn't show its confirmation. Try again.";
    // A confirmation aimed at this app, one that resolves to nothing, or none at all fails instead
    // of being started.
    assertEquals(failure, this.receive("uninstall", -1, null, new Intent(this.app, SetupActivity.class)));
    assertEquals(failure, this.receive("uninstall", -1, null, new Intent("nowhere.NOTHING")));
    assertEquals(failure, this.receive("uninstall", -1, null, null));
    assertEquals("install false Android didn't show its confirmation. Try again.", this.receive("install", -1, null, null));
    // Only the first confirmation was ever started.
    assertNull(shadowOf(this.app).getNextStartedActivity());
  }
}
