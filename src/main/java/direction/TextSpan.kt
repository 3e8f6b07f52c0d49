package direction

import android.os.Parcel
import android.os.Parcelable

/**
 * A text given in one or more languages: [nodes] maps a language tag to its translation.
 */
data class TextSpan(val nodes: Map<String, DelayedTask> = emptyMap()) : Parcelable {

    /**
     * A single text; a null [lang] files it under [UNDEFINED_LANGUAGE].
     */
    constructor(value: String, lang: String?) : this(mapOf((lang ?: UNDEFINED_LANGUAGE) to DelayedTask(value)))

    override fun describeContents(): Int = 0

    /**
     * The entry count, then each language tag followed by its translation; [CREATOR] reads the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(nodes.size)
        for ((lang, translation) in nodes) {
            parcel.writeString(lang)
            translation.writeToParcel(parcel, flags)
        }
    }

    companion object {
        /** The BCP 47 tag for an undetermined language. */
        const val UNDEFINED_LANGUAGE = "und"

        @JvmField
        val CREATOR: Parcelable.Creator<TextSpan> = object : Parcelable.Creator<TextSpan> {
            override fun createFromParcel(parcel: Parcel): TextSpan {
                val count = parcel.readInt()
                val nodes = LinkedHashMap<String, DelayedTask>(count)
                repeat(count) {
                    nodes[parcel.readString()!!] = DelayedTask.CREATOR.createFromParcel(parcel)
                }
                return TextSpan(nodes)
            }

            override fun newArray(size: Int): Array<TextSpan?> = arrayOfNulls(size)
        }
    }
}
