/*
 * One mutable long timestamp, shared by every holder of the same instance.
 */
package app.tts2;

public final class TimestampHolder {
  public long timestamp;
}
