/*
 * Drives HandoffProvider through Robolectric at its one handoff URI. Bytes from Start.writeHandoff
 * are read back through openFile, getType reports a zip, and delete removes the file once. An
 * empty archive or one last modified 49 hours ago reads as absent, and a caller whose signature
 * does not match is refused with SecurityException.
 */
package dev.mivaza.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class HandoffProviderTest {
  /** Robolectric finds every pair of uids signed alike; here only a uid matches itself. */
  @Implements(className = "android.app.ApplicationPackageManager")
  public static class SignedApart extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected int checkSignatures(final int uid1, final int uid2) {
      // 0 and -3 are PackageManager's SIGNATURE_MATCH and SIGNATURE_NO_MATCH.
      return uid1 == uid2 ? 0 : -3;
    }
  }

  private final Uri uri = Uri.parse("content://dev.mivaza.setup.handoff/handoff");
  /**
   * Registered under the same authority that uri names.
   */
  private final HandoffProvider provider = Robolectric.setupContentProvider(HandoffProvider.class, "dev.mivaza.setup.handoff");

  private byte[] read() throws Exception {
    try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(this.provider.openFile(this.uri, "r"))) {
      return in.readAllBytes();
    }
  }

  @Test
  public void writesReadsAndDeletesTheHandoff() throws Exception {
    // No handoff has been written yet, so the read fails before anything else.
    assertThrows(FileNotFoundException.class, this::read);
    Start.writeHandoff("settings".getBytes());
    assertArrayEquals("settings".getBytes(), this.read());
    assertEquals("application/zip", this.provider.getType(this.uri));
    // The first delete reports one row removed; the second finds nothing and reports zero.
    assertEquals(1, this.provider.delete(this.uri, null, null));
    assertEquals(0, this.provider.delete(this.uri, null, null));
    assertThrows(FileNotFoundException.class, this::read);
  }

  @Test
  public void refusesAnEmptyOrOldHandoff() throws Exception {
    Start.writeHandoff(new byte[0]);
    assertThrows(FileNotFoundException.class, this::read);
    Start.writeHandoff("settings".getBytes());
    // Backdates the archive in filesDir by 49 hours; the provider then refuses it even though its
    // bytes are intact.
    new File(RuntimeEnvironment.getApplication().getFilesDir(), "mivaza-handoff.zip").setLastModified(System.currentTimeMillis() - 49 * 3600000L);
    assertThrows(FileNotFoundException.class, this::read);
  }

  @Test
  @Config(shadows = SignedApart.class)
  public void refusesCallersSignedOtherwise() {
    // One past this app's uid, so SignedApart reports no match and both the write open and the
    // delete are refused.
    ShadowBinder.setCallingUid(android.os.Process.myUid() + 1);
    assertThrows(SecurityException.class, () -> this.provider.openFile(this.uri, "w"));
    assertThrows(SecurityException.class, () -> this.provider.delete(this.uri, null, null));
  }
}
