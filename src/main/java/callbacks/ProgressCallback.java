/*
 * A one-argument callback: the download progress callback.
 */
package callbacks;

public interface ProgressCallback {
  void onProgress(int percent);
}
