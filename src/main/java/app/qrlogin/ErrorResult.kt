package app.qrlogin

import app.entity.QrErrorCode as DefaultSupplier

/**
 * Failed state.
 *
 * @property failure The reason of the failure.
 */
data class ErrorResult(
  val failure: DefaultSupplier,
) : QrScanState {
  /**
   * Prints the name "Error" rather than the class name ErrorResult.
   */
  override fun toString(): String = "Error(failure=$failure)"
}
