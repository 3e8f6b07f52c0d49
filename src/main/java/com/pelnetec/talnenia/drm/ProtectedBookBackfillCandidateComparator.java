package com.pelnetec.talnenia.drm;

import java.util.Comparator;

public final class ProtectedBookBackfillCandidateComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      // Orders candidates by path alone; both arguments must be ProtectedBookBackfillCandidate or
      // the cast fails.
      return kotlin.comparisons.ComparisonsKt.compareValues(((ProtectedBookBackfillCandidate) first).getPath(), ((ProtectedBookBackfillCandidate) second).getPath());
   }
}
