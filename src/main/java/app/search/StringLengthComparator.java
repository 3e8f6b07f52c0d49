package app.search;

import java.util.Comparator;

import compare.ClassConverter;
import pair.Pair2;

public final class StringLengthComparator implements Comparator {
  /**
   * Arguments are swapped, so pairs sort by the length of their first string, longest first.
   */
  @Override public final int compare(Object p0, Object p1) {
    return ClassConverter.compareInts(((String) ((Pair2) p1).first).length(), ((String) ((Pair2) p0).first).length());
  }
}
