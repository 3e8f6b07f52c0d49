package app.marker;

import markers.MarkerType;

/**
 * 空标记类，用于标识某些特定类型。
 */
public final class EmptyMarker implements MarkerType {

}
