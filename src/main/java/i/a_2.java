/*
 * A class reference that hands back its Java class.
 */
package i;

public interface a_2 {
  Class a();
}
