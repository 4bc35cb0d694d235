/*
 * A reference to a class that comes with its own reflection data.
 */
package i;

public final class e_2 extends b_2 {
  public e_2(final Class javaClass) {
    super(javaClass);
  }
}
