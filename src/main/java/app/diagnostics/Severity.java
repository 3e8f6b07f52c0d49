/*
 * Lists three severity levels and caches their entries list, built from values(), when the class
 * loads.
 */
package app.diagnostics;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

public enum Severity {
    WARNING,
    ERROR,
    HIDDEN;

    private static final EnumEntries<Severity> entries = AppUtils.enumEntries(values());
}
