/*
 * Builds insertion-ordered maps from pairs, presized so the entries fit without resizing.
 */
package util;

import app.setup.tasks.SetupUtils;

import model.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils extends SetupUtils {
  /**
   * Initial hash map capacity that holds the given number of entries without resizing.
   */
  public static int capacityFor(final int desiredSize) {
    if (desiredSize < 0) {
      return desiredSize;
    }

    // Below 3 adds one; otherwise divides by the 0.75 load factor, so 4 gives (int)(5.33+1) = 6;
    // from 2^30 up the result is Integer.MAX_VALUE.
    return (desiredSize < 3)
        ? desiredSize + 1
        : (desiredSize < 1073741824)
        ? (int) ((float) desiredSize / 0.75f + 1.0f)
        : Integer.MAX_VALUE;
  }

  public static Map mapOf(final Pair... pairs) {
    Map map;
    if (pairs.length > 0) {
      map = new LinkedHashMap<>(capacityFor(pairs.length));
      for (final Pair pair: pairs) {
        // A repeated key keeps its first position but takes the later value.
        map.put(pair.first, pair.second);
      }
    }
    else {
      map = Maps.EMPTY;
    }

    return map;
  }
}
