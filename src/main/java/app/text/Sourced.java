package app.text;

/**
 * Anything that can report the direction.Href source it belongs to.
 */
public interface Sourced {
    direction.Href getSource();
}
