/*
 * The one factory of class references.
 */
package reflect;

public final class ReflectionFactory {
  public static final ReflectionFactory INSTANCE = new ReflectionFactory();
}
