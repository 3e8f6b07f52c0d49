package app.license

import com.pelnetec.talnenia.entity.store.FileEntity
import entity.store.serializers.LicenseType

/** Whether this file is of the given licence kind (trial or full); a missing flag counts as full (0). */
fun FileEntity.hasTrialFlag(kind: LicenseType): Boolean = (trial ?: 0L) == kind.trialFlag
