/*
 * Exposes the system wall-clock time, in milliseconds, as a function value.
 */
package drm

val CurrentTimeMillisFunction: () -> Long = System::currentTimeMillis
