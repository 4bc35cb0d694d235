/*
 * The shared empty map.
 */
package util;

import java.util.Collections;
import java.util.Map;

public abstract class Maps {
  public static final Map EMPTY = Collections.emptyMap();
}
