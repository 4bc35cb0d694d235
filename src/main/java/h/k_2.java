/*
 * A one-argument callback: the download progress callback.
 */
package h;

public interface k_2 {
  Object a(Object value);
}
