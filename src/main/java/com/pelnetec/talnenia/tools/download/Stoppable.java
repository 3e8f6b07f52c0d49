/*
 * Single-method interface whose only operation is stop, with no result and no checked exceptions.
 */
package com.pelnetec.talnenia.tools.download;

public interface Stoppable {
   void stop();
}
