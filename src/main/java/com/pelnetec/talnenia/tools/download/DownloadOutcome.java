/*
 * Abstract base with no members; DownloadOutcomeValue supplies the shared instances of it.
 */
package com.pelnetec.talnenia.tools.download;

public abstract class DownloadOutcome {
}
