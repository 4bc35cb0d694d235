package app.setup.tasks;

import dev.mivaza.setup.SetupActivity;

public final class DownloadProgressCallback extends i.d_2 implements h.k_2 {
    public final SetupActivity activity;
    public final ReleaseInfo release;
    public DownloadProgressCallback(SetupActivity setupActivity, ReleaseInfo releaseInfo) {
        this.activity = setupActivity;
        this.release = releaseInfo;
    }

    @Override
    public final Object a(Object progress) {
        int percent = ((Number) progress).intValue();
        this.activity.mainHandler.post(new ProgressTask(this.activity, this.release, percent));
        return b.d_2.a;
    }
}
