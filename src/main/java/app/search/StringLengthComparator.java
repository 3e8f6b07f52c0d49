package app.search;

import java.util.Comparator;

import kotlin.Pair;

public final class StringLengthComparator implements Comparator {
  /**
   * Arguments are swapped, so pairs sort by the length of their first string, longest first.
   */
  @Override public final int compare(Object p0, Object p1) {
    return Integer.compare(((String) ((Pair) p1).getFirst()).length(), ((String) ((Pair) p0).getFirst()).length());
  }
}
