/*
 * Holds pending requests, recorded decisions and stopped file keys together, with a readable
 * toString.
 */
package com.pelnetec.talnenia.tools.download

data class PersistedDownloadSnapshot(
  val pending: List<Request>,
  val decisions: List<DecisionRecord>,
  val stopped: Set<FileKey>
) {
  override fun toString(): String =
    "Snapshot(pending=" + pending + ", decisions=" + decisions + ", stopped=" + stopped + ")"
}
