/*
 * Passes download progress to the activity's mainHandler. Each reported percentage is wrapped,
 * together with the activity and release, in a ProgressTask and posted.
 */
package app.setup.tasks;

import callbacks.Callback;
import callbacks.ProgressCallback;

import dev.mivaza.setup.SetupActivity;

public final class DownloadProgressCallback extends Callback implements ProgressCallback {
    public final SetupActivity activity;
    public final ReleaseInfo release;
    public DownloadProgressCallback(SetupActivity setupActivity, ReleaseInfo releaseInfo) {
        this.activity = setupActivity;
        this.release = releaseInfo;
    }

    @Override
    public final void onProgress(int percent) {
        // The callback posts a task rather than calling setStatus itself, so the view update runs
        // on the handler's thread whatever thread the download reports from.
        this.activity.mainHandler.post(new ProgressTask(this.activity, this.release, percent));
    }
}
