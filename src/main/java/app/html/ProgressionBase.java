package app.html;

/**
 * Marker interface for progression values.
 */
public interface ProgressionBase {
}
