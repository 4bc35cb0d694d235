/*
 * A folder to walk, with its contents before the folder itself.
 */
package util;

import java.io.File;

public final class FileWalk {
  public final File root;

  public FileWalk(final File root) {
    this.root = root;
  }
}
