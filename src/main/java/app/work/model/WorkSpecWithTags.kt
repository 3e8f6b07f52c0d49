/*
 * Groups a UUID, a WorkSpec and its tag strings; as a plain class, its equality stays by identity.
 */
package app.work.model

import androidx.work.impl.model.WorkSpec
import java.util.UUID

class WorkSpecWithTags(
    val id: UUID,
    val workSpec: WorkSpec,
    val tags: Set<String>,
)
