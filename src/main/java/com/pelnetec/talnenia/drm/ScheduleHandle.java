/*
 * Empty marker interface with no methods, implemented by ScheduleFallback.
 */
package com.pelnetec.talnenia.drm;

public interface ScheduleHandle {
}
