/*
 * Empty class; ReaderViewMode holds an instance of it as Companion.
 */
package app.reader5;

public final class ReaderModeCompanion {
}
