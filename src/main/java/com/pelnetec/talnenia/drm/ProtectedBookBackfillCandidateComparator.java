package com.pelnetec.talnenia.drm;

import convert.ClassConverter;

import java.util.Comparator;

public final class ProtectedBookBackfillCandidateComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      // Orders candidates by key alone; both arguments must be ProtectedBookBackfillCandidate or
      // the cast fails.
      return ClassConverter.compareValues(((ProtectedBookBackfillCandidate) first).key, ((ProtectedBookBackfillCandidate) second).key);
   }
}
