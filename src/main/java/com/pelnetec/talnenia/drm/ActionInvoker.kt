/*
 * Turns an action into a Boolean result through the owner's licenseIndex: mode 0 calls
 * completeIfCurrent with the ticket, the action and a fixed extra argument, and any other mode
 * calls runIfTicketValid.
 */
package com.pelnetec.talnenia.drm

import drm.DrmLicenseManager
import drm.UserResourceRef

internal class ActionInvoker(
    private val owner: DrmLicenseManager,
    private val ticket: UserResourceRef,
    private val mode: Int,
) : (Function0<*>) -> Boolean {
    override fun invoke(action: Function0<*>): Boolean = when (mode) {
        0 -> owner.licenseIndex.completeIfCurrent(
            ticket,
            action,
            com.stripe.android.ui.core.elements.o_2(29),
        )
        else -> owner.licenseIndex.runIfTicketValid(ticket, action)
    }
}
