package com.pelnetec.talnenia.ui.reader.readium;

/** How precisely a reader jump can restore a locator. */
public enum LocatorSupportLevel {
  CHAR_WINDOW("char_window"),
  PAGE_IDENTITY("page_identity"),
  UNSUPPORTED("unsupported");

  /**
   * Built once from values(); callers share one object.
   */
  private static final dt.a_2 $ENTRIES = bc.a_2.h(values());
  private final String diagnosticName;

  LocatorSupportLevel(String diagnosticName) {
    this.diagnosticName = diagnosticName;
  }

  public static dt.a_2 getEntries() {
    return $ENTRIES;
  }

  /**
   * Fixed per value; for example, PAGE_IDENTITY gives "page_identity".
   */
  public final String getDiagnosticName() {
    return diagnosticName;
  }
}
