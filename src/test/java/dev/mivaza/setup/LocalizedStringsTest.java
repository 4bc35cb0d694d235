/*
 * Checks that localize picks the string for the current locale (English by default, then es and
 * pt) and fills {n} placeholders from its arguments by index.
 */
package dev.mivaza.setup;

import static org.junit.Assert.assertEquals;

import app.setup.tasks.LocalizedStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalizedStringsTest {
  @Test
  public void translatesAndFillsPlaceholders() {
    assertEquals("Downloading Mivaza 1.4.0… 5%", LocalizedStrings.localize("Downloading Mivaza {0}… {1}%", "1.4.0", 5));
    // Changes the locale Robolectric reports, which localize follows on its next call.
    RuntimeEnvironment.setQualifiers("es");
    assertEquals("Descargando Mivaza 1.4.0… 5%", LocalizedStrings.localize("Downloading Mivaza {0}… {1}%", "1.4.0", 5));
    RuntimeEnvironment.setQualifiers("pt");
    assertEquals("Instalar o Mivaza", LocalizedStrings.localize("Install Mivaza"));
    assertEquals("O GitHub não respondeu (500). Tente de novo em instantes.", LocalizedStrings.localize("GitHub didn't answer ({0}). Try again in a moment.", 500));
  }

  @Test
  public void keepsUntranslatedTextAndPlaceholdersWithoutArguments() {
    RuntimeEnvironment.setQualifiers("es");
    assertEquals("Not a key {0} {1}", LocalizedStrings.localize("Not a key {0} {1}"));
    // Arguments go by index, so {1} takes "b"; {2} has no argument and stays as written.
    assertEquals("b then a, {2}", LocalizedStrings.localize("{1} then {0}, {2}", "a", "b"));
  }
}
