/*
 * Holds one release: its version label, the APK URL, an optional base.dm URL and an optional
 * checksum. InstallTask treats a null patchUrl or checksum as absent.
 */
package app.setup.tasks;

public final class ReleaseInfo {
    public final String version;
    public final String apkUrl;
    public final String patchUrl;
    public final String checksum;
    public ReleaseInfo(String version, String apkUrl, String patchUrl, String checksum) {
        this.version = version;
        this.apkUrl = apkUrl;
        this.patchUrl = patchUrl;
        this.checksum = checksum;
    }
}
