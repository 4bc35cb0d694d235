/*
 * A reference to a class.
 */
package k;

public interface a_2 {
}
