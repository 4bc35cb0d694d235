/*
 * Provides one shared, stateless progress callback that ignores every update, as for the optional
 * base.dm download.
 */
package app.setup.tasks;

import callbacks.Callback;
import callbacks.ProgressCallback;

public final class NoopProgressCallback extends Callback implements ProgressCallback {
    public static final NoopProgressCallback INSTANCE = new NoopProgressCallback();

    @Override
    public final void onProgress(int percent) {
    }
}
