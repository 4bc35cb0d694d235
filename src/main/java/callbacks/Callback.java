/*
 * Base class of the app's callbacks.
 */
package callbacks;

public abstract class Callback {
}
