/*
 * Bundles twenty-two colors stored as long values into one immutable palette with value semantics.
 * The constructor takes them positionally, and equals compares each pair through
 * ColorValues.areEqual. hashCode folds the raw values with a 31 multiplier, and toString formats
 * each color through ColorValues.format. Each of these four members walks the fields in the same
 * declaration order, so a new color must be added in all four places, at the same position, to
 * keep equality, hashing and text in step. No field can change after construction.
 */
package app.tts2;

import color.ColorValues;
import app.cursor.CursorColumns;
import ui.layout.HashUtils;
import app.text2.TextUtils2;
import app.parcel.TextBuilder;

/** Resolved colors for the TTS player screen and the bottom capsule. */
public final class PlayerPalette {
  /**
   * First field: hashCode seeds from it and toString prints it first.
   */
  public final long screenBackgroundColor;
  public final long primaryTextColor;
  public final long secondaryTextColor;
  public final long tertiaryTextColor;
  public final long iconTintColor;
  /**
   * Track and active colors pair up for a progress bar; capsuleProgressTrackColor below is a
   * separate track color for the capsule.
   */
  public final long progressTrackColor;
  public final long progressActiveColor;
  public final long coverPlaceholderColor;
  /**
   * The sheet colors run from here to sheetOptionDisabledTextColor, with
   * voicePressedBackgroundColor between the option and disabled-option colors.
   */
  public final long sheetBackgroundColor;
  public final long sheetHandleColor;
  public final long sheetTabBackgroundColor;
  /**
   * Tab backgrounds come in a plain and a selected variant.
   */
  public final long sheetTabSelectedBackgroundColor;
  public final long sheetOptionBackgroundColor;
  public final long voicePressedBackgroundColor;
  /**
   * Disabled options get both their own background and their own text color.
   */
  public final long sheetOptionDisabledBackgroundColor;
  public final long sheetOptionDisabledTextColor;
  /**
   * Capsule colors are separate fields from the screen colors, so the capsule can be colored
   * differently from the full screen.
   */
  public final long capsuleBackgroundColor;
  public final long capsuleProgressTrackColor;
  public final long capsuleIconTintColor;
  public final long playButtonBackgroundColor;
  /**
   * Play and pause icons each have their own color, independent of the button background.
   */
  public final long playButtonPlayIconColor;
  /**
   * Last field: hashCode adds it without the 31 factor, and toString closes with it.
   */
  public final long playButtonPauseIconColor;

  /**
   * Takes all 22 colors positionally in field order. With this many long parameters of one type,
   * swapped arguments still compile, so each call site must follow this exact order.
   */
  public PlayerPalette(long screenBackgroundColor, long primaryTextColor, long secondaryTextColor, long tertiaryTextColor, long iconTintColor, long progressTrackColor, long progressActiveColor, long coverPlaceholderColor, long sheetBackgroundColor, long sheetHandleColor, long sheetTabBackgroundColor, long sheetTabSelectedBackgroundColor, long sheetOptionBackgroundColor, long voicePressedBackgroundColor, long sheetOptionDisabledBackgroundColor, long sheetOptionDisabledTextColor, long capsuleBackgroundColor, long capsuleProgressTrackColor, long capsuleIconTintColor, long playButtonBackgroundColor, long playButtonPlayIconColor, long playButtonPauseIconColor) {
    this.screenBackgroundColor = screenBackgroundColor;
    this.primaryTextColor = primaryTextColor;
    this.secondaryTextColor = secondaryTextColor;
    this.tertiaryTextColor = tertiaryTextColor;
    this.iconTintColor = iconTintColor;
    this.progressTrackColor = progressTrackColor;
    this.progressActiveColor = progressActiveColor;
    this.coverPlaceholderColor = coverPlaceholderColor;
    this.sheetBackgroundColor = sheetBackgroundColor;
    this.sheetHandleColor = sheetHandleColor;
    this.sheetTabBackgroundColor = sheetTabBackgroundColor;
    this.sheetTabSelectedBackgroundColor = sheetTabSelectedBackgroundColor;
    this.sheetOptionBackgroundColor = sheetOptionBackgroundColor;
    this.voicePressedBackgroundColor = voicePressedBackgroundColor;
    this.sheetOptionDisabledBackgroundColor = sheetOptionDisabledBackgroundColor;
    this.sheetOptionDisabledTextColor = sheetOptionDisabledTextColor;
    this.capsuleBackgroundColor = capsuleBackgroundColor;
    this.capsuleProgressTrackColor = capsuleProgressTrackColor;
    this.capsuleIconTintColor = capsuleIconTintColor;
    this.playButtonBackgroundColor = playButtonBackgroundColor;
    this.playButtonPlayIconColor = playButtonPlayIconColor;
    this.playButtonPauseIconColor = playButtonPauseIconColor;
  }

  /**
   * Checks identity and type first, then compares the 22 colors in declaration order and returns
   * false at the first pair that differs.
   */
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof PlayerPalette)) return false;
    PlayerPalette that = (PlayerPalette) other;
    // Colors are compared through ColorValues.areEqual rather than with ==, so equality follows
    // whatever that helper treats as the same color.
    if (!ColorValues.areEqual(screenBackgroundColor, that.screenBackgroundColor)) return false;
    if (!ColorValues.areEqual(primaryTextColor, that.primaryTextColor)) return false;
    if (!ColorValues.areEqual(secondaryTextColor, that.secondaryTextColor)) return false;
    if (!ColorValues.areEqual(tertiaryTextColor, that.tertiaryTextColor)) return false;
    if (!ColorValues.areEqual(iconTintColor, that.iconTintColor)) return false;
    if (!ColorValues.areEqual(progressTrackColor, that.progressTrackColor)) return false;
    if (!ColorValues.areEqual(progressActiveColor, that.progressActiveColor)) return false;
    if (!ColorValues.areEqual(coverPlaceholderColor, that.coverPlaceholderColor)) return false;
    if (!ColorValues.areEqual(sheetBackgroundColor, that.sheetBackgroundColor)) return false;
    if (!ColorValues.areEqual(sheetHandleColor, that.sheetHandleColor)) return false;
    if (!ColorValues.areEqual(sheetTabBackgroundColor, that.sheetTabBackgroundColor)) return false;
    if (!ColorValues.areEqual(sheetTabSelectedBackgroundColor, that.sheetTabSelectedBackgroundColor)) return false;
    if (!ColorValues.areEqual(sheetOptionBackgroundColor, that.sheetOptionBackgroundColor)) return false;
    if (!ColorValues.areEqual(voicePressedBackgroundColor, that.voicePressedBackgroundColor)) return false;
    if (!ColorValues.areEqual(sheetOptionDisabledBackgroundColor, that.sheetOptionDisabledBackgroundColor)) return false;
    if (!ColorValues.areEqual(sheetOptionDisabledTextColor, that.sheetOptionDisabledTextColor)) return false;
    if (!ColorValues.areEqual(capsuleBackgroundColor, that.capsuleBackgroundColor)) return false;
    if (!ColorValues.areEqual(capsuleProgressTrackColor, that.capsuleProgressTrackColor)) return false;
    if (!ColorValues.areEqual(capsuleIconTintColor, that.capsuleIconTintColor)) return false;
    if (!ColorValues.areEqual(playButtonBackgroundColor, that.playButtonBackgroundColor)) return false;
    if (!ColorValues.areEqual(playButtonPlayIconColor, that.playButtonPlayIconColor)) return false;
    if (!ColorValues.areEqual(playButtonPauseIconColor, that.playButtonPauseIconColor)) return false;
    return true;
  }

  /**
   * Folds the raw long of every color, in the same order that equals checks them.
   */
  @Override public final int hashCode() {
    int seed = ColorValues.seed;
    // The first color is multiplied by 31 here, so each combineLong call receives the running
    // result and the 31 multiplier for the next color.
    int result = Long.hashCode(screenBackgroundColor) * 31;
    result = HashUtils.combineLong(result, 31, primaryTextColor);
    result = HashUtils.combineLong(result, 31, secondaryTextColor);
    result = HashUtils.combineLong(result, 31, tertiaryTextColor);
    result = HashUtils.combineLong(result, 31, iconTintColor);
    result = HashUtils.combineLong(result, 31, progressTrackColor);
    result = HashUtils.combineLong(result, 31, progressActiveColor);
    result = HashUtils.combineLong(result, 31, coverPlaceholderColor);
    result = HashUtils.combineLong(result, 31, sheetBackgroundColor);
    result = HashUtils.combineLong(result, 31, sheetHandleColor);
    result = HashUtils.combineLong(result, 31, sheetTabBackgroundColor);
    result = HashUtils.combineLong(result, 31, sheetTabSelectedBackgroundColor);
    result = HashUtils.combineLong(result, 31, sheetOptionBackgroundColor);
    result = HashUtils.combineLong(result, 31, voicePressedBackgroundColor);
    result = HashUtils.combineLong(result, 31, sheetOptionDisabledBackgroundColor);
    result = HashUtils.combineLong(result, 31, sheetOptionDisabledTextColor);
    result = HashUtils.combineLong(result, 31, capsuleBackgroundColor);
    result = HashUtils.combineLong(result, 31, capsuleProgressTrackColor);
    result = HashUtils.combineLong(result, 31, capsuleIconTintColor);
    result = HashUtils.combineLong(result, 31, playButtonBackgroundColor);
    result = HashUtils.combineLong(result, 31, playButtonPlayIconColor);
    // The last color is added without a multiplier, which ends the chain.
    return Long.hashCode(playButtonPauseIconColor) + result;
  }

  /**
   * Formats all 22 colors first, then joins labels and values in declaration order into one
   * string.
   */
  public final String toString() {
    // Each color goes through ColorValues.format instead of being printed as the raw long.
    String stringScreenBackgroundColor = ColorValues.format(screenBackgroundColor);
    String stringPrimaryTextColor = ColorValues.format(primaryTextColor);
    String stringSecondaryTextColor = ColorValues.format(secondaryTextColor);
    String stringTertiaryTextColor = ColorValues.format(tertiaryTextColor);
    String stringIconTintColor = ColorValues.format(iconTintColor);
    String stringProgressTrackColor = ColorValues.format(progressTrackColor);
    String stringProgressActiveColor = ColorValues.format(progressActiveColor);
    String stringCoverPlaceholderColor = ColorValues.format(coverPlaceholderColor);
    String stringSheetBackgroundColor = ColorValues.format(sheetBackgroundColor);
    String stringSheetHandleColor = ColorValues.format(sheetHandleColor);
    String stringSheetTabBackgroundColor = ColorValues.format(sheetTabBackgroundColor);
    String stringSheetTabSelectedBackgroundColor = ColorValues.format(sheetTabSelectedBackgroundColor);
    String stringSheetOptionBackgroundColor = ColorValues.format(sheetOptionBackgroundColor);
    String stringVoicePressedBackgroundColor = ColorValues.format(voicePressedBackgroundColor);
    String stringSheetOptionDisabledBackgroundColor = ColorValues.format(sheetOptionDisabledBackgroundColor);
    String stringSheetOptionDisabledTextColor = ColorValues.format(sheetOptionDisabledTextColor);
    String stringCapsuleBackgroundColor = ColorValues.format(capsuleBackgroundColor);
    String stringCapsuleProgressTrackColor = ColorValues.format(capsuleProgressTrackColor);
    String stringCapsuleIconTintColor = ColorValues.format(capsuleIconTintColor);
    String stringPlayButtonBackgroundColor = ColorValues.format(playButtonBackgroundColor);
    String stringPlayButtonPlayIconColor = ColorValues.format(playButtonPlayIconColor);
    String stringPlayButtonPauseIconColor = ColorValues.format(playButtonPauseIconColor);
    // The text is labeled TtsPlayerPalette rather than with the class name, so logs show that
    // prefix.
    StringBuilder builder = TextBuilder.startBuilder(
      "TtsPlayerPalette(screenBackgroundColor=",
      stringScreenBackgroundColor,

      ", primaryTextColor=",
      stringPrimaryTextColor,

      ", secondaryTextColor=");
    // Arguments run in output order; each call ends with the label whose value opens the next
    // call.
    TextUtils2.appendFourStrings(builder, stringSecondaryTextColor, ", tertiaryTextColor=", stringTertiaryTextColor, ", iconTintColor=");
    TextUtils2.appendFourStrings(builder, stringIconTintColor, ", progressTrackColor=", stringProgressTrackColor, ", progressActiveColor=");
    TextUtils2.appendFourStrings(builder, stringProgressActiveColor, ", coverPlaceholderColor=", stringCoverPlaceholderColor, ", sheetBackgroundColor=");
    TextUtils2.appendFourStrings(builder, stringSheetBackgroundColor, ", sheetHandleColor=", stringSheetHandleColor, ", sheetTabBackgroundColor=");
    TextUtils2.appendFourStrings(builder, stringSheetTabBackgroundColor, ", sheetTabSelectedBackgroundColor=", stringSheetTabSelectedBackgroundColor, ", sheetOptionBackgroundColor=");
    TextUtils2.appendFourStrings(builder, stringSheetOptionBackgroundColor, ", voicePressedBackgroundColor=", stringVoicePressedBackgroundColor, ", sheetOptionDisabledBackgroundColor=");
    TextUtils2.appendFourStrings(builder, stringSheetOptionDisabledBackgroundColor, ", sheetOptionDisabledTextColor=", stringSheetOptionDisabledTextColor, ", capsuleBackgroundColor=");
    TextUtils2.appendFourStrings(builder, stringCapsuleBackgroundColor, ", capsuleProgressTrackColor=", stringCapsuleProgressTrackColor, ", capsuleIconTintColor=");
    TextUtils2.appendFourStrings(builder, stringCapsuleIconTintColor, ", playButtonBackgroundColor=", stringPlayButtonBackgroundColor, ", playButtonPlayIconColor=");

    // Appends the last two values with their labels and the closing parenthesis, then returns the
    // finished string.
    return CursorColumns.finishBuilder(builder, stringPlayButtonPlayIconColor, ", playButtonPauseIconColor=", stringPlayButtonPauseIconColor, ")");
  }
}
