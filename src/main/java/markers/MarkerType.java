package markers;

/** Marker interface: a class implementing it only tags a type and carries no members. */
public interface MarkerType {
}
