/*
 * Empty marker interface with no methods; it only adds a type to check against.
 */
package com.pelnetec.talnenia.drm;

public interface DrmMarker {
}
