/*
 * Looks up Throwable's public addSuppressed(Throwable) method once, in the static initializer, and
 * publishes it as a constant that is null when no such method exists.
 */
package reflect;

import java.lang.reflect.Method;

import util.Checks;

/**
 * Reflective handle to {@code Throwable.addSuppressed}, resolved once when the class loads.
 */
public abstract class ThrowableReflection {

    /**
     * {@code Throwable.addSuppressed(Throwable)}, or {@code null} when the runtime has no such method.
     */
    public static final Method addSuppressedMethod;

    static {
        Method add = null;
        final Method[] methods = Throwable.class.getMethods();
        Checks.requireNonNull(methods);
        for (final Method m : methods) {
            if (Checks.areEqual(m.getName(), "addSuppressed")) {
                final Class<?>[] parameterTypes = m.getParameterTypes();
                Checks.requireNonNullValue(parameterTypes, "getParameterTypes(...)");
                // Only an overload with one parameter of exactly Throwable is accepted, and the
                // first match ends the search.
                if ((parameterTypes.length == 1) && Checks.areEqual(parameterTypes[0], Throwable.class)) {
                    add = m;
                    break;
                }
            }
        }
        // Assigned once after the loop, so it stays null if nothing matched.
        addSuppressedMethod = add;
        // The getSuppressed lookup result is not kept.
        for (final Method m : methods) {
            if (Checks.areEqual(m.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
