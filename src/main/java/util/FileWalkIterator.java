/*
 * Walks a folder's files, each folder's contents before the folder, so they can be deleted in
 * order. A missing root gives nothing.
 */
package util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FileWalkIterator implements Iterator {
  private final Iterator<File> files;

  public FileWalkIterator(final FileWalk walk) {
    final List<File> list = new ArrayList<>();
    add(walk.root, list);
    this.files = list.iterator();
  }

  private static void add(final File file, final List<File> list) {
    if (!file.exists()) {
      return;
    }
    final File[] children = file.listFiles();
    if (children != null) {
      for (final File child : children) {
        add(child, list);
      }
    }
    list.add(file);
  }

  @Override
  public boolean hasNext() {
    return this.files.hasNext();
  }

  @Override
  public Object next() {
    return this.files.next();
  }
}
