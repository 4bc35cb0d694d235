/*
 * Null and equality checks that the app's classes call before they use a value.
 */
package util;

public abstract class Checks {
  public static void requireNonNull(final Object value) {
    if (value == null) {
      throw new NullPointerException();
    }
  }

  public static void requireNonNullValue(final Object value, final String expression) {
    if (value == null) {
      throw new NullPointerException(expression + " must not be null");
    }
  }

  public static void requireNonNullParameter(final Object value, final String name) {
    if (value == null) {
      throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }
  }

  public static boolean areEqual(final Object first, final Object second) {
    return first == null ? second == null : first.equals(second);
  }

  /**
   * Thrown for a field that is read before it was set.
   */
  public static void throwUninitialized(final String name) {
    throw new IllegalStateException("lateinit property " + name + " has not been initialized");
  }
}
