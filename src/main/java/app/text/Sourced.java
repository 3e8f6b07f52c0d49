package app.text;

/**
 * Anything that can report the q00.s source it belongs to.
 */
public interface Sourced {
    q00.s getSource();
}
