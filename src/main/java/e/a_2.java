/*
 * The SDK version the app runs on.
 */
package e;

import android.os.Build;

public abstract class a_2 {
  public static final Integer a = Build.VERSION.SDK_INT;
}
