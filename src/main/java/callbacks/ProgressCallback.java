/*
 * A one-argument callback: the download progress callback.
 */
package callbacks;

public interface ProgressCallback {
  Object onProgress(Object value);
}
