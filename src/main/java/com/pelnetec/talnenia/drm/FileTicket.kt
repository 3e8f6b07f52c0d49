/*
 * Pairs a user resource ticket with one file ID.
 */
package com.pelnetec.talnenia.drm

import drm.UserResourceRef

internal class FileTicket(val ticket: UserResourceRef, val fileId: String)
