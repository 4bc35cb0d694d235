/*
 * The SDK version the app runs on.
 */
package util;

import android.os.Build;

public abstract class SdkVersion {
  public static final Integer CURRENT = Build.VERSION.SDK_INT;
}
