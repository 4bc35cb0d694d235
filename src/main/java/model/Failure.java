/*
 * A failed result: holds the error that ended the step.
 */
package model;

public final class Failure {
  public final Throwable error;

  public Failure(final Throwable error) {
    this.error = error;
  }
}
