/*
 * Exposes one zip file in the app's internal files directory as a content provider. Delete and
 * openFile first require the caller's signature to match this app's, then act on that file
 * whatever the URI path. Reads succeed only while SetupUtils reports a hand-off, while writes open
 * the file without that check. Query, insert and update only null-check the URI.
 */
package dev.mivaza.setup;

import app.setup.tasks.SetupUtils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import util.Checks;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the hand-off archive from internal storage, only to callers signed like this app.
 * Reading is refused while there is nothing to hand back.
 */
public final class HandoffProvider extends ContentProvider {
  /**
   * Every operation maps to this one name; the URI is only null-checked, never parsed.
   */
  private static final String HANDOFF_NAME = "mivaza-handoff.zip";

  @Override
  public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
    Checks.requireNonNullParameter(uri, "uri");
    this.checkCaller();
    final Context context = this.getContext();
    Checks.requireNonNull(context);
    // Returns 1 when the file was removed and 0 when it was absent or could not be deleted.
    return (new File(context.getFilesDir(), HANDOFF_NAME)).delete() ? 1 : 0;
  }

  @Override
  public final String getType(final Uri uri) {
    Checks.requireNonNullParameter(uri, "uri");
    // Answers for any URI and, unlike delete and openFile, without a caller check.
    return "application/zip";
  }

  @Override
  public final Uri insert(final Uri uri, final ContentValues values) {
    Checks.requireNonNullParameter(uri, "uri");
    return null;
  }

  @Override
  public final boolean onCreate() {
    return true;
  }

  @Override
  public final ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
    Checks.requireNonNullParameter(uri, "uri");
    Checks.requireNonNullParameter(mode, "mode");
    // Runs before any file is touched, so a mismatched caller gets a SecurityException instead of
    // a descriptor.
    this.checkCaller();
    final Context context = this.getContext();
    Checks.requireNonNull(context);
    ParcelFileDescriptor descriptor;
    final File file = new File(context.getFilesDir(), HANDOFF_NAME);
    // Write access: write-only, create, truncate.
    if (mode.indexOf('w', 0) >= 0) {
      descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
      Checks.requireNonNull(descriptor);
    } else {
      final Context providerContext = this.getContext();
      Checks.requireNonNull(providerContext);
      // A read with no pending hand-off fails with FileNotFoundException before the file is
      // opened.
      if (!SetupUtils.hasHandoff(providerContext)) {
        throw new FileNotFoundException("nothing to hand back");
      }

      // Read-only.
      descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
      Checks.requireNonNull(descriptor);
    }

    return descriptor;
  }

  @Override
  public final Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
    Checks.requireNonNullParameter(uri, "uri");
    return null;
  }

  @Override
  public final int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
    Checks.requireNonNullParameter(uri, "uri");
    return 0;
  }

  /**
   * Rejects callers whose signature does not match this app's.
   */
  public final void checkCaller() {
    final Context context = this.getContext();
    Checks.requireNonNull(context);
    // A result of 0 means the signatures match; any other result, including for an unknown uid,
    // rejects the call. A call made inside this process reports this app's own uid and so passes.
    if (context.getPackageManager().checkSignatures(Binder.getCallingUid(), android.os.Process.myUid()) != 0) {
      throw new SecurityException("Only Mivaza can use this");
    }
  }

}
