package direction

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.media.types.MediaType

/**
 * A link to one resource of a publication, as found in its reading order or table of contents:
 * the resource [href], its [mediaType] when known, a [title] and any nested [children] (sub-entries
 * of a table of contents). It travels in fragment arguments as a [Parcelable].
 */
data class ChapterItem(
    val href: Href,
    val mediaType: MediaType? = null,
    val title: String? = null,
    val children: List<ChapterItem> = emptyList(),
) : Parcelable {

    /** The address of the linked resource. */
    fun url(): Href = href

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(href.toString())
        dest.writeString(mediaType?.toString())
        dest.writeString(title)
        dest.writeTypedList(children)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChapterItem> = object : Parcelable.Creator<ChapterItem> {
            override fun createFromParcel(source: Parcel): ChapterItem {
                val uri = Uri.parse(source.readString().orEmpty())
                return ChapterItem(
                    href = if (uri.isRelative) RelativeHref(uri) else AbsoluteHref(uri),
                    mediaType = source.readString()?.let { MediaType.parse(it) },
                    title = source.readString(),
                    children = source.createTypedArrayList(this).orEmpty(),
                )
            }

            override fun newArray(size: Int): Array<ChapterItem?> = arrayOfNulls(size)
        }
    }
}
