/*
 * Marker type for permission outcomes; PermissionDenied implements it.
 */
package app.qrlogin;

public interface PermissionResult {
}
