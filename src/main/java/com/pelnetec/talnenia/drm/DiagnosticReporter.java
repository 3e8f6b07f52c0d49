/*
 * Contract for reading the current diagnostic reason and reporting a new one.
 */
package com.pelnetec.talnenia.drm;

public interface DiagnosticReporter {
   DiagnosticReason currentReason();

   void report(DiagnosticReason reason);
}
