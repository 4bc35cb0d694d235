package app.setup.tasks;

import callbacks.Callback;
import callbacks.Done;
import callbacks.ProgressCallback;

public final class NoopProgressCallback extends Callback implements ProgressCallback {
    public static final NoopProgressCallback INSTANCE = new NoopProgressCallback();

    @Override
    public final Object onProgress(Object progress) {
        ((Number) progress).intValue();
        return Done.INSTANCE;
    }
}
