/*
 * Runs one of three unrelated jobs behind a single one-argument function, chosen by kind. Kind 0
 * fills an analytics map with chapter move fields. Kind 1 adds a text range's selection outline to
 * a path builder. Any other kind loads purchased books as BookInfo objects. The meaning of
 * subject, first and second changes with kind, so callers must pass matching types or the casts
 * throw ClassCastException.
 */
package app.analytics

import android.graphics.Matrix
import android.graphics.Path
import app.entity.BookInfo
import app.library.ResourceAttribute
import app.library.UserResource
import app.render.PathBuilder
import app.sync3.ShelfRepository as UserRepository
import app.text.ParagraphEntry
import app.text.TextChecks
import app.userdata.PurchasedResourceQuery
import app.userdata.RowMappingFunction
import account.store.UserDbHelper
import entity.store.serializers.LicenseType
import entity.store.serializers.ResourceAttributeEntity

private class ChapterLambda(val subject: Any?, val first: Int, val second: Int, val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when(this.kind){
            0 -> {
                val bundle = arg as MutableMap<String, Any>
                val entryReq = this.subject as ChapterTrigger
                val surfaceId = this.first
                // A negative index leaves its key out, so n_from and n_to are optional while
                // e_trigger is always written.
                if (surfaceId >= 0) {
                    bundle["n_from"] = surfaceId
                }
                val target = this.second
                if (target >= 0) {
                    bundle["n_to"] = target
                }
                bundle["e_trigger"] = entryReq.id
            }

            1 -> {
                val n = this.subject as PathBuilder
                val impl = arg as ParagraphEntry
                val beginIdx = this.first
                val endExclus = this.second
                val seg = impl.paragraph
                // Both bounds become paragraph-local offsets before the check below, which rejects
                // negative, reversed or past-the-end ranges through TextChecks.
                val rangeStart = impl.localIndex(beginIdx)
                val rangeEnd = impl.localIndex(endExclus)
                val buffer = seg.charSequence
                if (rangeStart < 0 || rangeStart > rangeEnd || rangeEnd > buffer.length) {
                    TextChecks.throwIllegalArgument("start($rangeStart) or end($rangeEnd) is out of range [0..${buffer.length}], or start > end!")
                }
                val skPath = Path()
                val textLayout = seg.textLayout
                textLayout.layout.getSelectionPath(rangeStart, rangeEnd, skPath)
                val dStart = textLayout.topPadding
                // The outline moves down by the layout's top padding; zero padding or an empty
                // path skips the offset.
                if (dStart != 0 && !skPath.isEmpty) {
                    skPath.offset(0.0f, dStart.toFloat())
                }
                // x and y packed into one long: x in the high 32 bits, y in the low 32 bits
                val rangePlug = (0.0f.toRawBits().toLong() shl 32) or (impl.top.toRawBits().toLong() and 4294967295L)
                val m = Matrix()
                // Unpacking gives a translation of (0, impl.top), so a top of 120f moves the
                // outline down by 120 after the padding shift.
                m.setTranslate(Float.fromBits((rangePlug shr 32).toInt()), Float.fromBits((rangePlug and 4294967295L).toInt()))
                skPath.transform(m)
                // Both addPath offsets are Float.fromBits(0), which is 0.0f, so the outline is
                // appended unchanged to the builder's android Path.
                n.androidPath.addPath(skPath, Float.fromBits(0), Float.fromBits(0))
            }

            else -> {
                arg as UserDbHelper?
                val helper = this.subject as UserRepository
                val arr = ArrayList<BookInfo>()
                if (arg != null) {
                    val src = arg.dao
                    val lookup = RowMappingFunction(5)
                    // second is passed before first to the query; each returned row becomes one
                    // BookInfo, kept in query order.
                    for (raw in PurchasedResourceQuery(src, this.second, this.first, lookup).executeAsList() as List<UserResource>) {
                        val info = BookInfo(raw)
                        val attrRows: List<ResourceAttribute> = arg.listResourceFiles(info.bookId)
                        // highlightList is replaced only when attribute rows exist, so an empty
                        // result keeps whatever BookInfo(raw) set.
                        if (attrRows.isNotEmpty()) {
                            val entityList = ArrayList<ResourceAttributeEntity>()
                            for (elem in attrRows) {
                                entityList.add(ResourceAttributeEntity(elem))
                            }
                            info.highlightList = entityList
                        }
                        info.readerStyle = arg.buildResourceDownload(info.bookId, LicenseType.FULL)
                        val publishDate = info.publishDate
                        if (publishDate != null) {
                            info.publishDate = helper.session.convertDate(publishDate)
                        }
                        arr.add(info)
                    }
                }
                // A null helper skips the query and yields an empty list, not null.
                return arr
            }
        }
        return Unit
    }

    /**
     * Fixes kind to 1, so instances built this way always take the path outline branch.
     */
    constructor(path: PathBuilder, start: Int, end: Int) : this(path, start, end, 1)
}
