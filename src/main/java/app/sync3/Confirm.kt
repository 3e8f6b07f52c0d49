/*
 * Body variant whose only payload is a single RedeemRecordEntity.
 */
package app.sync3

import app.redeem.RedeemRecordEntity

internal data class Confirm(val record: RedeemRecordEntity) : Body()
