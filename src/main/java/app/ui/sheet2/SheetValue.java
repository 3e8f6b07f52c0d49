/*
 * Three states a sheet can settle in: hidden, fully expanded or partly expanded.
 */
package app.ui.sheet2;

public enum SheetValue {
    Hidden,
    Expanded,
    PartiallyExpanded
}
