/*
 * A failed result: holds the error that ended the step.
 */
package b;

public final class c_2 {
  public final Throwable error;

  public c_2(final Throwable error) {
    this.error = error;
  }
}
