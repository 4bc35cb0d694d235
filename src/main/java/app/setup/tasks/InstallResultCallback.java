/*
 * Receives a success flag and an optional message and forwards them to the main handler as a
 * ResultTask. Mode 0 maps to ResultTask's installation branch, and any other mode maps to its
 * removal branch.
 */
package app.setup.tasks;

import dev.mivaza.setup.SetupActivity;

import callbacks.ResultCallback;
import callbacks.Callback;

public final class InstallResultCallback extends Callback implements ResultCallback {
    public final int mode;
    public final SetupActivity activity;

    public InstallResultCallback(SetupActivity setupActivity, int mode) {
        this.mode = mode;
        this.activity = setupActivity;
    }

    @Override
    public final void complete(boolean succeeded, String message) {
        // The two branches differ only in the mode handed on. For example, mode 7 posts a
        // ResultTask with mode 1.
        switch (this.mode) {
            case 0:
                SetupActivity setupActivity = this.activity;
                setupActivity.mainHandler.post(new ResultTask(setupActivity, succeeded, message, 0));
                return;
            default:
                SetupActivity setupActivity2 = this.activity;
                setupActivity2.mainHandler.post(new ResultTask(setupActivity2, succeeded, message, 1));
                return;
        }
    }
}
