/*
 * Shows download progress when run. It fills the localized "Downloading Mivaza {0}… {1}%" text
 * with the release version and the percentage and passes the result to setStatus.
 */
package app.setup.tasks;

import util.Checks;

import dev.mivaza.setup.SetupActivity;

public final class ProgressTask implements Runnable {
    public final int percent;
    public final SetupActivity activity;
    public final ReleaseInfo release;

    public ProgressTask(SetupActivity setupActivity, ReleaseInfo releaseInfo, int percent) {
        this.activity = setupActivity;
        this.release = releaseInfo;
        this.percent = percent;
    }

    @Override
    public final void run() {
        SetupActivity setupActivity = this.activity;
        Checks.requireNonNullParameter(setupActivity, "this$0");
        ReleaseInfo releaseInfo = this.release;
        Checks.requireNonNullParameter(releaseInfo, "$release");
        final int percent = this.percent;
        // The arguments fill the placeholders in order: the version goes to {0} and the percent to
        // {1}.
        String status = LocalizedStrings.localize("Downloading Mivaza {0}… {1}%", new Object[]{releaseInfo.version, Integer.valueOf(percent)});
        setupActivity.setStatus(status);
    }
}
