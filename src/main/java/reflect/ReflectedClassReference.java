/*
 * A reference to a class that comes with its own reflection data.
 */
package reflect;

public final class ReflectedClassReference extends JavaClassReference {
  public ReflectedClassReference(final Class javaClass) {
    super(javaClass);
  }
}
