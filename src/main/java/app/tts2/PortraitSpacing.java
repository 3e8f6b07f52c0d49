/*
 * Immutable pair of float paddings with value equality, hashing and text.
 */
package app.tts2;

import app.parcel.TextBuilder;
import unit.SpacingValues;

/** Vertical paddings above the header and the cover of the portrait full player. */
public final class PortraitSpacing {
  public final float headerTopPadding;
  public final float coverTopPadding;

  public PortraitSpacing(float headerTopPadding, float coverTopPadding) {
    this.headerTopPadding = headerTopPadding;
    this.coverTopPadding = coverTopPadding;
  }

  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof PortraitSpacing)) return false;
    PortraitSpacing that = (PortraitSpacing) other;
    // Paddings are compared through SpacingValues.areEqual, not with ==, so equality follows that
    // helper.
    if (!SpacingValues.areEqual(headerTopPadding, that.headerTopPadding)) return false;
    if (!SpacingValues.areEqual(coverTopPadding, that.coverTopPadding)) return false;
    return true;
  }

  @Override public final int hashCode() {
    // The hash uses the raw floats, in the same order that equals compares them.
    int result = Float.hashCode(headerTopPadding);
    result = 31 * result + Float.hashCode(coverTopPadding);
    return result;
  }

  public final String toString() {
    // The label reads TtsFullPlayerPortraitSpacing rather than the class name, and both paddings
    // go through SpacingValues.format.
    return TextBuilder.concat("TtsFullPlayerPortraitSpacing(headerTopPadding=", SpacingValues.format(headerTopPadding), ", coverTopPadding=", SpacingValues.format(coverTopPadding), ")");
  }
}
