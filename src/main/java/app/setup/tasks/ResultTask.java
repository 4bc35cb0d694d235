/*
 * Applies an install or removal outcome to the SetupActivity screen when run. In mode 0, a success
 * clears busy, rewrites the title, body, status and primary button to offer opening Mivaza, hides
 * the secondary button and focuses the primary one. A failed install shows the message, or a
 * default, with a retry that calls startInstall. In any other mode, success starts a fresh
 * install. A failure also starts a fresh install when getInstalledVersion returns null, but shows
 * an error with an uninstall retry when an installed version remains.
 */
package app.setup.tasks;

import util.Checks;

import android.view.View;
import android.widget.TextView;

import dev.mivaza.setup.SetupActivity;

public final class ResultTask implements Runnable {
    public final int mode;
    public final SetupActivity activity;
    public final boolean success;
    public final String message;

    public ResultTask(SetupActivity setupActivity, boolean success, String message, int mode) {
        this.mode = mode;
        this.activity = setupActivity;
        this.success = success;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SetupActivity setupActivity = this.activity;
                boolean installed = this.success;
                String error = this.message;
                Checks.requireNonNullParameter(setupActivity, "this$0");
                if (installed) {
                    setupActivity.busy = false;
                    TextView title = setupActivity.titleView;
                    // Each view field is checked before use, and a null one is reported through
                    // throwUninitialized with the field's name. The throw null after it ends the
                    // branch for the compiler, and if that call ever returned it would raise a
                    // NullPointerException.
                    if (title == null) {
                        Checks.throwUninitialized("title");
                        throw null;
                    }
                    title.setText(LocalizedStrings.localize("Mivaza is installed"));
                    TextView body = setupActivity.bodyView;
                    if (body == null) {
                        Checks.throwUninitialized("body");
                        throw null;
                    }
                    // hasHandoff chooses the text. A non-empty handoff archive less than 48 hours
                    // old selects the message about settings coming back.
                    body.setText(SetupUtils.hasHandoff(setupActivity) ? LocalizedStrings.localize("Open Mivaza: your settings come back as it starts. Then turn on its Home button from Mivaza's settings.") : LocalizedStrings.localize("Open Mivaza to set it up. You can uninstall Mivaza Setup afterwards, or keep it: it does nothing in the background."));
                    TextView status = setupActivity.statusView;
                    if (status == null) {
                        Checks.throwUninitialized("status");
                        throw null;
                    }
                    // Clearing the status removes the download or "Installing…" line left from the
                    // flow.
                    status.setText("");
                    TextView primaryLabel = setupActivity.primaryButton;
                    if (primaryLabel == null) {
                        Checks.throwUninitialized("primary");
                        throw null;
                    }
                    primaryLabel.setText(LocalizedStrings.localize("Open Mivaza"));
                    // primaryButton is read and null-checked again before each use, though it is
                    // the same field each time.
                    View primaryEnable = setupActivity.primaryButton;
                    if (primaryEnable == null) {
                        Checks.throwUninitialized("primary");
                        throw null;
                    }
                    primaryEnable.setEnabled(true);
                    View primaryClick = setupActivity.primaryButton;
                    if (primaryClick == null) {
                        Checks.throwUninitialized("primary");
                        throw null;
                    }
                    // Code 4 makes the next click on the primary button call launchLauncher.
                    primaryClick.setOnClickListener(new ClickHandler(4, setupActivity));
                    View secondary = setupActivity.secondaryButton;
                    if (secondary == null) {
                        Checks.throwUninitialized("secondary");
                        throw null;
                    }
                    // GONE removes the secondary button from the layout as well as hiding it.
                    secondary.setVisibility(View.GONE);
                    View primaryFocus = setupActivity.primaryButton;
                    if (primaryFocus != null) {
                        primaryFocus.requestFocus();
                        return;
                    } else {
                        Checks.throwUninitialized("primary");
                        throw null;
                    }
                }
                // A failure without a message falls back to a generic retry hint.
                if (error == null) {
                    error = LocalizedStrings.localize("Mivaza wasn't installed. Try again.");
                }
                // Mode 1 makes the retry call startInstall.
                setupActivity.showError(error, new ReflectiveFunction(setupActivity, "startInstall", "startInstall()V", 1));
                return;
            default:
                SetupActivity setupActivity2 = this.activity;
                boolean removed = this.success;
                String removeError = this.message;
                Checks.requireNonNullParameter(setupActivity2, "this$0");
                // A successful removal goes straight on to reinstalling.
                if (removed) {
                    setupActivity2.busy = false;
                    setupActivity2.setStatus(LocalizedStrings.localize("Mivaza removed. Installing it again…"));
                    setupActivity2.startInstall();
                    return;
                }
                // A reported failure is still treated as a removal when getInstalledVersion comes
                // back null afterwards. For example, success false with a null installed version
                // falls through to the reinstall below.
                if (setupActivity2.getInstalledVersion() != null) {
                    if (removeError == null) {
                        removeError = LocalizedStrings.localize("Mivaza wasn't removed. Try again.");
                    }
                    // Mode 0 makes the retry call startUninstall.
                    setupActivity2.showError(removeError, new ReflectiveFunction(setupActivity2, "startUninstall", "startUninstall()V", 0));
                    return;
                }
                setupActivity2.busy = false;
                setupActivity2.setStatus(LocalizedStrings.localize("Mivaza removed. Installing it again…"));
                setupActivity2.startInstall();
                return;
        }
    }
}
