/*
 * Immutable value of three integers, x, y and distanceFromBottom, with equality, hashing and text
 * built from all three.
 */
package app.tts2;

import app.cursor.CursorColumns;
import ui.layout.HashUtils;

public final class CapsulePosition {
  public final int x;
  public final int y;
  public final int distanceFromBottom;

  public CapsulePosition(int x, int y, int distanceFromBottom) {
    this.x = x;
    this.y = y;
    this.distanceFromBottom = distanceFromBottom;
  }

  public final boolean equals(Object other) {
    if (this == other) return true;
    // Any other type, null included, is unequal.
    if (!(other instanceof CapsulePosition)) return false;
    CapsulePosition that = (CapsulePosition) other;
    // Fields are compared in declaration order, and the first difference returns false.
    if (x != that.x) return false;
    if (y != that.y) return false;
    if (distanceFromBottom != that.distanceFromBottom) return false;
    return true;
  }

  @Override public final int hashCode() {
    // All three fields feed the hash, the same fields equals compares, so equal positions hash
    // alike.
    int result = Integer.hashCode(x) * 31;
    int combined = HashUtils.combineInt(y, result, 31);
    return Integer.hashCode(distanceFromBottom) + combined;
  }

  public final String toString() {
    StringBuilder builder = CursorColumns.startWithInts("CapsulePosition(x=", x, y, ", y=", ", distanceFromBottom=");
    return com.google.android.gms.internal.play_billing.g0_2.h(distanceFromBottom, ")", builder);
  }
}
