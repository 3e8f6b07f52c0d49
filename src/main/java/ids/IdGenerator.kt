package ids

import java.util.UUID

/** New ids for locally created records (device id, archives, notes, search history). */
object IdGenerator {
    @JvmStatic
    fun newId(): String = UUID.randomUUID().toString()
}
