/*
 * The value a callback returns when it is done.
 */
package b;

public final class d_2 {
  public static final d_2 a = new d_2();

  private d_2() {
  }

  @Override
  public String toString() {
    return "done";
  }
}
