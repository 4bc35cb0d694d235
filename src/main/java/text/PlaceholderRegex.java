/*
 * A compiled placeholder pattern.
 */
package text;

import java.util.regex.Pattern;

public final class PlaceholderRegex {
  public final Pattern pattern;

  /**
   * Compiled once here; a malformed regex throws PatternSyntaxException from this constructor.
   */
  public PlaceholderRegex(final String regex) {
    this.pattern = Pattern.compile(regex);
  }
}
