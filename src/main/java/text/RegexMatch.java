/*
 * One match of a pattern in an input, with its groups read on demand.
 */
package text;

import java.util.regex.Matcher;

public final class RegexMatch {
  public final Matcher matcher;
  public final CharSequence input;
  public GroupValues groupValues;

  public RegexMatch(final Matcher matcher, final CharSequence input) {
    this.matcher = matcher;
    this.input = input;
  }
}
