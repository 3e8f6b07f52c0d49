package com.pelnetec.talnenia.tools.download

data class DownloadSnapshot(
  val pending: List<Any?>,
  val decisions: List<Any?>,
  val stopped: Set<Any?>
) {
  /**
   * Prints with a "Snapshot" prefix instead of the class name.
   */
  override fun toString(): String =
    "Snapshot(pending=" + pending + ", decisions=" + decisions + ", stopped=" + stopped + ")"
}
