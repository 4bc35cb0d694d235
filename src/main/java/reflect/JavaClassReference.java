/*
 * A reference to a Java class; two are equal when their classes are.
 */
package reflect;

public class JavaClassReference implements JavaClassContainer, ClassReference {
  private final Class javaClass;

  public JavaClassReference(final Class javaClass) {
    this.javaClass = javaClass;
  }

  @Override
  public final Class getJavaClass() {
    return this.javaClass;
  }

  @Override
  public final boolean equals(final Object other) {
    return other instanceof JavaClassReference && ((JavaClassReference) other).javaClass == this.javaClass;
  }

  @Override
  public final int hashCode() {
    return this.javaClass.hashCode();
  }
}
