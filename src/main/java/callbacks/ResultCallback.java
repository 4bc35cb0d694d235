/*
 * Receives the outcome of an install or uninstall.
 */
package callbacks;

public interface ResultCallback {
  void complete(boolean succeeded, String message);
}
