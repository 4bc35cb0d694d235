/*
 * A folder to walk, with its contents before the folder itself.
 */
package f;

import java.io.File;

public final class g {
  public final File root;

  public g(final File root) {
    this.root = root;
  }
}
