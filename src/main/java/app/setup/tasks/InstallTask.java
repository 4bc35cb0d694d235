/*
 * Runs the installation flow in mode 0 and a status update in any other mode. Mode 0 fetches the
 * latest release and posts its version as status. It then empties and recreates a cache directory
 * and downloads base.apk with progress reporting. If the release has a checksum, the file is
 * verified against it. An optional base.dm download follows. Last, it posts a mode-1 InstallTask
 * and calls installPackage. Any Exception in mode 0 is posted as a StatusTask error whose retry
 * calls startInstall. Other modes only set the "Installing…" status.
 */
package app.setup.tasks;

import util.Checks;
import util.FileWalk;
import util.FileWalkIterator;
import model.Failure;

import android.os.Handler;

import dev.mivaza.setup.SetupActivity;

import java.io.File;

public final class InstallTask implements Runnable {
    public final int mode;
    public final SetupActivity activity;

    public InstallTask(SetupActivity setupActivity, int mode) {
        this.mode = mode;
        this.activity = setupActivity;
    }

    @Override
    public final void run() {
        SetupActivity setupActivity = this.activity;
        
        // Mode 0 changes the UI only by posting tasks to the handler, never by touching views
        // directly.
        switch (this.mode) {
            case 0: {
                Checks.requireNonNullParameter(setupActivity, "this$0");
                Handler handler = setupActivity.mainHandler;
                try {
                    final ReleaseInfo release = SetupActivity.fetchLatestRelease();
                    handler.post(new StatusTask(setupActivity, release, 0));
                    File file = new File(setupActivity.getCacheDir(), "mivaza");
                    // Clear what an earlier run left in the download directory.
                    FileWalkIterator fileWalk = new FileWalkIterator(new FileWalk(file));
                    boolean allDeleted = true;
                    while (fileWalk.hasNext()) {
                        File next = (File) fileWalk.next();
                        // A failed delete counts only when the file still exists, so an entry that
                        // was already gone is not treated as left behind.
                        if (!next.delete() && next.exists()) {
                            allDeleted = false;
                        }
                    }
                    // The directory is recreated so base.apk can be written, whether or not the
                    // walk removed the directory itself.
                    file.mkdirs();
                    File apkFile = new File(file, "base.apk");
                    SetupActivity.downloadFile(release.apkUrl, apkFile, new DownloadProgressCallback(setupActivity, release));
                    String checksum = release.checksum;
                    // A null checksum skips verification. The comparison ignores case, so a hex
                    // digest in either letter case matches.
                    if (checksum != null) {
                        if (!SetupActivity.sha256Hex(apkFile).equalsIgnoreCase(checksum)) {
                            // The text thrown here becomes the message shown by the StatusTask
                            // posted in the catch below.
                            throw new IllegalStateException(LocalizedStrings.localize("The download didn't match its checksum. Try again.").toString());
                        }
                    }
                    String patchUrl = release.patchUrl;
                    File patchFile = null;
                    if (patchUrl != null) {
                        // The base.dm file is optional: when its download fails it is left out.
                        Object patchResult = new File(file, "base.dm");
                        try {
                            SetupActivity.downloadFile(patchUrl, (File) patchResult, NoopProgressCallback.INSTANCE);
                        } catch (Throwable error) {
                            // A failed patch download is wrapped in a Failure so the check below
                            // can tell it apart from a File. patchFile then stays null,
                            // installPackage gets no patch, and even an Error does not stop the
                            // install.
                            patchResult = new Failure(error);
                        }
                        if (!(patchResult instanceof Failure)) {
                            patchFile = (File) patchResult;
                        }
                    }
                    // This post is only queued, so "Installing…" appears on the handler's thread
                    // while this thread goes on into installPackage.
                    handler.post(new InstallTask(setupActivity, 1));
                    setupActivity.installPackage(apkFile, patchFile);
                    return;
                } catch (Exception e) {
                    handler.post(new StatusTask(setupActivity, e, 1));
                    return;
                }
            }
            default: {
                Checks.requireNonNullParameter(setupActivity, "this$0");
                setupActivity.setStatus(LocalizedStrings.localize("Installing…"));
                return;
            }
        }
    }
}
