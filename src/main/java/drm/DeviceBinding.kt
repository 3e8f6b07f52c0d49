/*
 * Bundles an optional ticket and descriptor with a device HpkeKeyAgreement.
 */
package drm

import app.crypto.hpke.HpkeKeyAgreement

internal class DeviceBinding(
    val ticket: UserResourceRef?,
    val descriptor: DrmOptions?,
    val device: HpkeKeyAgreement,
)
