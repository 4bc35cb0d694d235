/*
 * The value a callback returns when it is done.
 */
package callbacks;

public final class Done {
  public static final Done INSTANCE = new Done();

  private Done() {
  }

  @Override
  public String toString() {
    return "done";
  }
}
