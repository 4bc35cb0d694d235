/*
 * Turns package-installer status broadcasts into results on one of two static callbacks, chosen by
 * the intent's "op" extra. Status 0 completes with success, -1 launches the installer's
 * confirmation screen, 3 reports a cancellation, and any other status reports a failure with the
 * installer's message or the status number. A null callback leaves the broadcast with no effect
 * beyond a possible confirmation launch.
 */
package dev.mivaza.setup;

import callbacks.ResultCallback;
import app.setup.tasks.IntentUtils;
import app.setup.tasks.LocalizedStrings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import util.Checks;

/**
 * Receives the package installer's status for install and uninstall sessions and
 * reports it to the waiting callback.
 */
public final class InstallResultReceiver extends BroadcastReceiver {
  /**
   * Volatile so a value set on another thread is seen when the broadcast arrives; if it is still
   * null then, the result is skipped.
   */
  public static volatile ResultCallback installCallback;

  public static volatile ResultCallback uninstallCallback;

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    Checks.requireNonNullParameter(context, "context");
    Checks.requireNonNullParameter(intent, "intent");
    // Any op not equal to "uninstall", including a missing extra, selects the install callback.
    final boolean isUninstall = Checks.areEqual(intent.getStringExtra("op"), "uninstall");
    final ResultCallback callback = isUninstall ? uninstallCallback : installCallback;
    // A missing status defaults to 1, which lands in the default branch as a failure.
    final int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
    switch (status) {
      case 0:
        if (callback != null) {
          callback.complete(true, null);
        }
        break;

      // The installer is waiting for the user to confirm.
      case -1:
        final Intent embeddedIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          embeddedIntent = IntentUtils.getEmbeddedIntent(intent);
        } else {
          embeddedIntent = intent.getParcelableExtra("android.intent.extra.INTENT");
        }

        final Intent confirmation = embeddedIntent;
        ComponentName confirmationTarget = null;
        if (confirmation != null) {
          // Clearing the selector and URI grant flags means the activity is resolved from the
          // intent's own fields and no URI access is passed on from this app.
          confirmation.setSelector(null);
          confirmation.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
              | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
          confirmationTarget = confirmation.resolveActivity(context.getPackageManager());
        }
        // The confirmation is launched only when it resolves to an activity in another package; if
        // nothing resolves or it points back at this app, the callback gets a failure instead.
        if (confirmationTarget != null && !Checks.areEqual(confirmationTarget.getPackageName(), context.getPackageName())) {
          context.startActivity(confirmation.setComponent(confirmationTarget).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (callback != null) {
          callback.complete(false, LocalizedStrings.localize("Android didn't show its confirmation. Try again."));
        }
        break;

      default:
        final String statusMessage = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
        // Removal wording is chosen by reference, so if both fields hold the same callback, an
        // install failure is also worded as a removal.
        final boolean reportsRemoval = callback == uninstallCallback;
        if (callback != null) {
          String message;
          if (statusMessage != null) {
            message = reportsRemoval
                ? LocalizedStrings.localize("Mivaza wasn't removed: {0}.", statusMessage)
                : LocalizedStrings.localize("Mivaza wasn't installed: {0}.", statusMessage);
          } else {
            // Without an installer message the status number is shown, so status 4 reads "(error
            // 4)".
            message = reportsRemoval
                ? LocalizedStrings.localize("Mivaza wasn't removed (error {0}).", new Object[] { status })
                : LocalizedStrings.localize("Mivaza wasn't installed (error {0}).", new Object[] { status });
          }

          callback.complete(false, message);
        }
        break;

      // Placed after default but matched by value, so status 3 never reaches the default branch;
      // as the last case it needs no break.
      case 3:
        if (callback != null) {
          callback.complete(false, (callback == uninstallCallback) ? LocalizedStrings.localize("Mivaza wasn't removed, so nothing changed.") : LocalizedStrings.localize("The install was cancelled."));
        }
    }

  }

}
