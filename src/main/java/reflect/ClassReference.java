/*
 * A reference to a class.
 */
package reflect;

public interface ClassReference {
}
