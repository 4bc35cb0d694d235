package app.setup.tasks;

import dev.mivaza.setup.SetupActivity;

import callbacks.ResultCallback;
import callbacks.Callback;
import callbacks.Done;

public final class InstallResultCallback extends Callback implements ResultCallback {
    public final int mode;
    public final SetupActivity activity;

    public InstallResultCallback(SetupActivity setupActivity, int mode) {
        this.mode = mode;
        this.activity = setupActivity;
    }

    @Override
    public final void complete(boolean succeeded, String message) {
        b(succeeded, message);
    }

    public final Object b(Object succeeded, Object message) {
        switch (this.mode) {
            case 0:
                SetupActivity setupActivity = this.activity;
                setupActivity.mainHandler.post(new ResultTask(setupActivity, ((Boolean) succeeded).booleanValue(), (String) message, 0));
                return Done.INSTANCE;
            default:
                boolean succeededValue = ((Boolean) succeeded).booleanValue();
                String messageText = (String) message;
                SetupActivity setupActivity2 = this.activity;
                setupActivity2.mainHandler.post(new ResultTask(setupActivity2, succeededValue, messageText, 1));
                return Done.INSTANCE;
        }
    }
}
