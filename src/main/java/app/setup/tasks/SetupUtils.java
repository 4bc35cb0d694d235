/*
 * Holds static helpers. One closes a Closeable while attaching any close failure to an earlier
 * exception. One maps a class reference to its boxed Java class. One checks for a recent,
 * non-empty handoff archive in the app's files directory.
 */
package app.setup.tasks;

import util.Checks;
import util.SdkVersion;
import reflect.ClassReference;
import reflect.JavaClassContainer;

import android.content.Context;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SetupUtils {

    /**
     * A null closeable does nothing. With no earlier cause, a close error propagates. With a
     * cause, the close error is attached to that cause as suppressed and not thrown. If the close
     * error is the cause itself, it is dropped.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) throws IOException, IllegalAccessException, InvocationTargetException {
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
                return;
            } catch (Throwable closeError) {
                // A throwable cannot be added as suppressed to itself; addSuppressed throws
                // IllegalArgumentException in that case, so the case is skipped.
                if (cause != closeError) {
                    // Below SDK 19 the suppressed exception is added through a reflective Method.
                    Integer sdkVersion = SdkVersion.CURRENT;
                    // A null SdkVersion.CURRENT goes to addSuppressed. A value of 18 takes the
                    // reflective path, where a null Method drops the close error.
                    if (sdkVersion != null && sdkVersion.intValue() < Build.VERSION_CODES.KITKAT) {
                        Method method = reflect.ThrowableReflection.addSuppressedMethod;
                        if (method != null) {
                            method.invoke(cause, closeError);
                            return;
                        }
                        return;
                    }
                    cause.addSuppressed(closeError);
                    return;
                }
                return;
            }
        }
    }

    /**
     * A primitive class maps to its wrapper, so int gives Integer.class and void gives Void.class.
     * Reference types come back unchanged. A ClassReference that is not a JavaClassContainer fails
     * the cast.
     */
    public static final Class toBoxedClass(ClassReference type) {
        Checks.requireNonNullParameter(type, "<this>");
        Class javaClass = ((JavaClassContainer) type).getJavaClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        switch (javaClass.getName()) {
            case "boolean":
                return Boolean.class;
            case "byte":
                return Byte.class;
            case "char":
                return Character.class;
            case "short":
                return Short.class;
            case "int":
                return Integer.class;
            case "float":
                return Float.class;
            case "long":
                return Long.class;
            case "double":
                return Double.class;
            case "void":
                return Void.class;
            default:
                return javaClass;
        }
    }

    public static boolean hasHandoff(Context context) {
        Checks.requireNonNullParameter(context, "context");
        // The limit 172800000 ms is 48 × 3600 × 1000. A lastModified time in the future makes the
        // difference negative, so such a file also counts.
        File file = new File(context.getFilesDir(), "mivaza-handoff.zip");
        // A non-empty handoff archive counts while it is less than 48 hours old.
        return file.isFile() && file.length() > 0 && System.currentTimeMillis() - file.lastModified() < 172800000;
    }
}
