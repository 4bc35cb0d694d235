/*
 * Base class of the app's callbacks.
 */
package i;

public abstract class d_2 {
}
