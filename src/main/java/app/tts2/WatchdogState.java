package app.tts2;

import app.utils.AppUtils;

public enum WatchdogState {
  HEALTHY,
  SUSPECT,
  RESETTING,
  ;

  /**
   * Built once from values(), so callers share one entries object instead of a new array per call.
   */
  private static final dt.a_2 entries = AppUtils.enumEntries(
    values());

  public static dt.a_2 getEntries() {
    return entries;
  }
}
