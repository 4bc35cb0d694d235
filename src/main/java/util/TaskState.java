/*
 * Names four task states: ready, not ready, done and failed.
 */
package util;

public enum TaskState {
  Ready,
  NotReady,
  Done,
  Failed,
}
