/*
 * The texts of a match's groups.
 */
package text;

public final class GroupValues {
  private final RegexMatch match;

  public GroupValues(final RegexMatch match) {
    this.match = match;
  }

  /**
   * Returns an empty string, not null, for a group that did not take part in the match.
   */
  public String get(final int index) {
    final String value = this.match.matcher.group(index);
    return value == null ? "" : value;
  }
}
