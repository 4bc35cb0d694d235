/*
 * A class reference that hands back its Java class.
 */
package reflect;

public interface JavaClassContainer {
  Class getJavaClass();
}
