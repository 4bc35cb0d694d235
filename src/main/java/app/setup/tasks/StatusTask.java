/*
 * Shows installation status when run. In mode 0 the payload is a ReleaseInfo, and the task shows
 * "Downloading Mivaza {0}…" with its version. In any other mode the payload is an Exception, shown
 * through showError with a retry that calls startInstall.
 */
package app.setup.tasks;

import util.Checks;

import dev.mivaza.setup.SetupActivity;

public final class StatusTask implements Runnable {
    public final int mode;
    public final SetupActivity activity;
    public final Object payload;

    /**
     * The payload's type must match the mode, or the cast in run fails with a ClassCastException.
     */
    public StatusTask(SetupActivity setupActivity, Object payload, int mode) {
        this.mode = mode;
        this.activity = setupActivity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object obj = this.payload;
        SetupActivity setupActivity = this.activity;
        switch (this.mode) {
            case 0: {
                Checks.requireNonNullParameter(setupActivity, "this$0");
                ReleaseInfo releaseInfo = (ReleaseInfo) obj;
                Checks.requireNonNullParameter(releaseInfo, "$release");
                setupActivity.setStatus(LocalizedStrings.localize("Downloading Mivaza {0}…", new Object[]{releaseInfo.version}));
                return;
            }
            default: {
                Checks.requireNonNullParameter(setupActivity, "this$0");
                Exception error = (Exception) obj;
                Checks.requireNonNullParameter(error, "$e");
                // A null message, as from an exception created without one, falls back to the
                // connection hint. The checksum IllegalStateException thrown in InstallTask shows
                // its own text.
                String message = error.getMessage();
                setupActivity.showError(message == null ? LocalizedStrings.localize("Something went wrong. Check the internet connection and try again.") : message, new ReflectiveFunction(setupActivity, "startInstall", "startInstall()V", 1));
                return;
            }
        }
    }
}
