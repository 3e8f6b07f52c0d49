package com.pelnetec.talnenia.ui.reader.readium;

/** Mutable holder for a time value. */
public final class TimeMarker {
  /**
   * A plain long that is not volatile, so reads on another thread may be stale or torn.
   */
  public long seconds;
}
