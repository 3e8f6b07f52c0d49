/*
 * Three fixed instances of DownloadOutcome. They can be told apart only by identity, because the
 * class adds no fields and no equals.
 */
package com.pelnetec.talnenia.tools.download;

public final class DownloadOutcomeValue extends DownloadOutcome {

   public static final DownloadOutcomeValue SUCCESS = new DownloadOutcomeValue();
   public static final DownloadOutcomeValue FAILURE = new DownloadOutcomeValue();
   public static final DownloadOutcomeValue CANCELLED = new DownloadOutcomeValue();

}
