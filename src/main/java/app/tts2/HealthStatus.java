/*
 * Three health levels, HEALTHY, MISMATCH and CRITICAL, with their entries list built once when the
 * enum loads.
 */
package app.tts2;

import app.utils.AppUtils;

public enum HealthStatus {
  HEALTHY,
  MISMATCH,
  CRITICAL,
  ;

  private static final kotlin.enums.EnumEntries entries = AppUtils.enumEntries(
    values());

  public static kotlin.enums.EnumEntries getEntries() {
    return entries;
  }
}
