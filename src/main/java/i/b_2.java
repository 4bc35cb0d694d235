/*
 * A reference to a Java class; two are equal when their classes are.
 */
package i;

public class b_2 implements a_2, k.a_2 {
  private final Class javaClass;

  public b_2(final Class javaClass) {
    this.javaClass = javaClass;
  }

  @Override
  public final Class a() {
    return this.javaClass;
  }

  @Override
  public final boolean equals(final Object other) {
    return other instanceof b_2 && ((b_2) other).javaClass == this.javaClass;
  }

  @Override
  public final int hashCode() {
    return this.javaClass.hashCode();
  }
}
