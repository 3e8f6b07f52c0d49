/*
 * Orders Pairs by the length of their String first element, longest first, by comparing right
 * against left.
 */
package app.search;

import java.util.Comparator;

import kotlin.Pair;

public final class StringLengthComparator implements Comparator {
  @Override public final int compare(Object left, Object right) {
    return Integer.compare(((String) ((Pair) right).getFirst()).length(), ((String) ((Pair) left).getFirst()).length());
  }
}
