/*
 * Three restore precision levels, from a character window down to unsupported, each paired with a
 * fixed snake_case string for diagnostics.
 */
package com.pelnetec.talnenia.ui.reader.readium;

/** How precisely a reader jump can restore a locator. */
public enum LocatorSupportLevel {
  CHAR_WINDOW("char_window"),
  PAGE_IDENTITY("page_identity"),
  UNSUPPORTED("unsupported");

  private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
  /**
   * Set per constant and separate from name(), so renaming a constant keeps the logged string
   * unchanged.
   */
  private final String diagnosticName;

  LocatorSupportLevel(String diagnosticName) {
    this.diagnosticName = diagnosticName;
  }

  public static kotlin.enums.EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final String getDiagnosticName() {
    return diagnosticName;
  }
}
