/*
 * The one factory of class references.
 */
package i;

public final class f_2 {
  public static final f_2 a = new f_2();
}
