/*
 * Rebuilds many value types from a Parcel through one Parcelable.Creator class, where the integer
 * code passed at construction picks the type to decode, as IntentSenderRequest does with code 0.
 * Nested values are decoded by calling the nested type's CREATOR, so one call can recurse through
 * groups, segments and chapter items. newArray uses the same code-to-type mapping as
 * createFromParcel, so the two must change together. Every branch reads its fields strictly in
 * sequence, so whatever writes a type must emit the fields in exactly this order and encoding.
 */
package app.parcel

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import android.view.ViewGroup
import direction.ApiClient
import direction.Bookmark
import direction.Citation
import direction.ChapterItem
import direction.ContentGroup
import direction.DelayedTask
import direction.FontStyle
import direction.GlobalTtsOverlay
import direction.HighlightRange
import direction.HighlightText
import direction.Href
import direction.InsertParams
import direction.Keyword
import direction.Label
import direction.Locator
import direction.Marker
import direction.Note
import direction.ObjectHolder
import direction.PlaceholderSpan
import direction.Quote
import direction.ReadingDirection
import direction.ResourceRef
import direction.Segment
import direction.StringKeyRow
import direction.TextLocation
import direction.TextSpan
import direction.Term
import layout.FlexItemLayoutParams
import layout.FlexLayoutParams
import layout.FlexSpan
import attribution.Attribution
import stamp.Stamp
import util.Analytics
import timber.log.Timber
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet

// Reads the parcelable type selected by [type] from a parcel.
class ParcelableCreator<T>(val type: Int): Parcelable.Creator<T> {

	/**
	 * The when yields values of unrelated classes and is cast to T unchecked. Because T is erased
	 * at runtime, a creator whose code does not match its declared T fails only later, with a
	 * ClassCastException where the caller uses the result.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun createFromParcel(parcel: Parcel): T {
		// A nullable value is preceded by an int flag, and 0 means null with nothing more read. A
		// collection or map is preceded by its int size, e.g. size 2 followed by two records, and
		// a negative size makes its constructor throw IllegalArgumentException. Any code outside 0
		// to 28, such as 29 or -1, falls to the StringKeyRow branch.
		return when (type) {
			// Reads the four fields in the order writeToParcel writes them. A null IntentSender
			// throws NullPointerException at the !!, while a null Intent is kept.
			0 -> IntentSenderRequest(
				intentSender = parcel.readParcelable(IntentSender::class.java.classLoader)!!,
				intent = parcel.readParcelable(Intent::class.java.classLoader),
				flagsMask = parcel.readInt(),
				flagValues = parcel.readInt()
			)
			// The 0 by 0 size given to the constructor is replaced by the height and width read
			// last. Unlike type 2, this layout starts with an order int, so the two records cannot
			// be swapped.
			1 -> FlexLayoutParams(0, 0).apply {
				order = parcel.readInt()
				flexGrow = parcel.readFloat()
				flexShrink = parcel.readFloat()
				alignSelf = parcel.readInt()
				flexBasisPercent = parcel.readFloat()
				minWidth = parcel.readInt()
				minHeight = parcel.readInt()
				maxWidth = parcel.readInt()
				maxHeight = parcel.readInt()
				// One byte encodes the boolean, and any nonzero value, not only 1, gives true.
				wrapBefore = parcel.readByte().toInt() != 0
				bottomMargin = parcel.readInt()
				leftMargin = parcel.readInt()
				rightMargin = parcel.readInt()
				topMargin = parcel.readInt()
				height = parcel.readInt()
				width = parcel.readInt()
			}
			// This is the type 1 layout without the leading order int. The WRAP_CONTENT size
			// passed in is likewise replaced by the final height and width reads.
			2 -> FlexItemLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
			).apply {
				flexGrow = parcel.readFloat()
				flexShrink = parcel.readFloat()
				alignSelf = parcel.readInt()
				flexBasisPercent = parcel.readFloat()
				minWidth = parcel.readInt()
				minHeight = parcel.readInt()
				maxWidth = parcel.readInt()
				maxHeight = parcel.readInt()
				wrapBefore = parcel.readByte().toInt() != 0
				bottomMargin = parcel.readInt()
				leftMargin = parcel.readInt()
				rightMargin = parcel.readInt()
				topMargin = parcel.readInt()
				height = parcel.readInt()
				width = parcel.readInt()
			}
			3 ->
				FlexSpan().apply {
					start = parcel.readInt()
					end = parcel.readInt()
				}
			// readString returns null for a string written as null, and the !! turns that into a
			// NullPointerException, so fields read this way must always be written non-null.
			4 ->
				Label(
					str = parcel.readString()!!
				)
			// Only text is required. title and uid are read directly, with no presence flag, and
			// may stay null.
			5 ->
				Citation(
					text = parcel.readString()!!,
					title = parcel.readString(),
					uid = parcel.readString()
				)
			// The argument order is the order on the wire: notes, a flagged Citation, indent, then
			// five count-prefixed sets. Reordering these arguments changes the format.
			6 ->
				ContentGroup(
					notes = parcel.readInt().let { count ->
						LinkedHashSet<Note>(count).apply {
							// Elements go into a LinkedHashSet, which keeps insertion order.
							// Elements that are equal by equals collapse, so the set can end up
							// smaller than the count read.
							repeat(count) {
								add(Note.CREATOR.createFromParcel(parcel))
							}
						}
					},
					citn = if (parcel.readInt() != 0) Citation.CREATOR.createFromParcel(parcel) else null,
					indent = parcel.readString()!!,
					labels = parcel.readInt().let { count ->
						LinkedHashSet<Label>(count).apply {
							repeat(count) {
								add(Label.CREATOR.createFromParcel(parcel))
							}
						}
					},
					styles = parcel.readInt().let { count ->
						LinkedHashSet<LinkedHashSet<FontStyle>>(count).apply {
							// Each outer entry carries its own inner count, e.g. outer 2, then 1
							// style, then 3 styles. Equal inner sets also collapse in the outer
							// set.
							repeat(count) {
								add(parcel.readInt().let { innerCount ->
									LinkedHashSet<FontStyle>(innerCount).apply {
										repeat(innerCount) {
											add(FontStyle.CREATOR.createFromParcel(parcel))
										}
									}
								})
							}
						}
					},
					bookmarks = parcel.readInt().let { count ->
						LinkedHashSet<Bookmark>(count).apply {
							repeat(count) {
								add(Bookmark.CREATOR.createFromParcel(parcel))
							}
						}
					},
					markers = parcel.readInt().let { count ->
						LinkedHashSet<Marker>(count).apply {
							repeat(count) {
								add(Marker.CREATOR.createFromParcel(parcel))
							}
						}
					},
					keywords = parcel.readInt().let { count ->
						LinkedHashSet<Keyword>(count).apply {
							repeat(count) {
								add(Keyword.CREATOR.createFromParcel(parcel))
							}
						}
					}
				)
			7 ->
				Keyword(
					key = parcel.readString()!!
				)
			8 ->
				Bookmark(
					key = parcel.readString()!!
				)
			9 ->
				Marker(
					colour = parcel.readString()!!
				)
			// Enum constants travel as their name, here and for codes 16, 24 and 28. valueOf
			// throws IllegalArgumentException for a name the enum lacks, and a null name fails at
			// the !!.
			10 ->
				FontStyle.valueOf(parcel.readString()!!)
			11 ->
				Note(
					indent = parcel.readString()!!
				)
			// raw has no presence flag, so it must always be written. raw2 and duration each have
			// a leading flag, e.g. flag 0 and nothing after it for a missing duration.
			12 ->
				Segment(
					raw = TextSpan.CREATOR.createFromParcel(parcel),
					raw2 = if (parcel.readInt() != 0) TextSpan.CREATOR.createFromParcel(parcel) else null,
					spacer = parcel.readString()!!,
					keys = parcel.readInt().let { count ->
						LinkedHashSet<String>(count).apply {
							repeat(count) {
								add(parcel.readString()!!)
							}
						}
					},
					duration = if (parcel.readInt() != 0) parcel.readDouble() else null,
					children = parcel.readInt().let { count ->
						ArrayList<ChapterItem>(count).apply {
							repeat(count) {
								add(ChapterItem.CREATOR.createFromParcel(parcel))
							}
						}
					}
				)
			// The wrapped value is read as a nested Parcelable, using this class's class loader to
			// resolve the class named in the parcel. A null written there gives a null delegate.
			13 ->
				Href(
					delegate = parcel.readParcelable(Href::class.java.classLoader)
				)
			14 ->
				ResourceRef(
					delegate = parcel.readParcelable(ResourceRef::class.java.classLoader)
				)
			15 ->
				Quote(
					value = parcel.readString()!!
				)
			16 ->
				ObjectHolder.valueOf(parcel.readString()!!)
			// ChapterItem nests itself in both contents and aggregates, so decoding recurses as
			// deep as the written tree. height, width, delay and duration follow the flag rule,
			// e.g. flag 1 then 640 gives height 640.
			17 ->
				ChapterItem(
					ref = Href.CREATOR.createFromParcel(parcel),
					attn = if (parcel.readInt() != 0) Attribution.CREATOR.createFromParcel(parcel) else null,
					indent = parcel.readString()!!,
					properties = parcel.readInt().let { count ->
						LinkedHashSet<String>(count).apply {
							repeat(count) {
								add(parcel.readString()!!)
							}
						}
					},
					modified = ApiClient.CREATOR.createFromParcel(parcel),
					height = if (parcel.readInt() != 0) parcel.readInt() else null,
					width = if (parcel.readInt() != 0) parcel.readInt() else null,
					delay = if (parcel.readInt() != 0) parcel.readDouble() else null,
					duration = if (parcel.readInt() != 0) parcel.readDouble() else null,
					altIds = parcel.createStringArrayList(),
					contents = parcel.readInt().let { count ->
						ArrayList<ChapterItem>(count).apply {
							repeat(count) {
								add(ChapterItem.CREATOR.createFromParcel(parcel))
							}
						}
					},
					aggregates = parcel.readInt().let { count ->
						ArrayList<ChapterItem>(count).apply {
							repeat(count) {
								add(ChapterItem.CREATOR.createFromParcel(parcel))
							}
						}
					}
				)
			// Each entry is a key string followed by its DelayedTask. A repeated key replaces the
			// earlier value but keeps the first position, so the map can end up smaller than the
			// count.
			18 ->
				TextSpan(
					nodes = parcel.readInt().let { count ->
						LinkedHashMap<String, DelayedTask>(count).apply {
							repeat(count) {
								this[parcel.readString()!!] = DelayedTask.CREATOR.createFromParcel(parcel)
							}
						}
					}
				)
			19 ->
				DelayedTask(
					id = parcel.readString()!!
				)
			// jumpTarget is a nested Parcelable that may be null. resource, offsets and ref are
			// decoded inline with no flag and must be present.
			20 ->
				Locator(
					jumpTarget = parcel.readParcelable(Locator::class.java.classLoader),
					resource = Attribution.CREATOR.createFromParcel(parcel),
					serviceKey = parcel.readString()!!,
					offsets = HighlightRange.CREATOR.createFromParcel(parcel),
					ref = HighlightText.CREATOR.createFromParcel(parcel)
				)
			// The flagged numbers differ in width: nodes and endIndex are doubles but startIndex
			// is an int. If the writer uses another width, every later read is shifted.
			21 ->
				HighlightRange(
					action = parcel.createStringArrayList(),
					nodes = if (parcel.readInt() != 0) parcel.readDouble() else null,
					startIndex = if (parcel.readInt() != 0) parcel.readInt() else null,
					endIndex = if (parcel.readInt() != 0) parcel.readDouble() else null,
					meta = try {
						// The map travels as JSON text. A null string gives an empty map, and any
						// exception while parsing is caught, so a bad string also gives an empty
						// map instead of failing the whole read.
						parcel.readString()?.let { Analytics.jsonToMap(JSONObject(it)) } ?: emptyMap()
					} catch (e: Exception) {
						Timber.a.c(e, "Failed to read a JSON map from a Parcel")
						emptyMap()
					}
				)
			22 ->
				HighlightText(
					value = parcel.readString()!!,
					raw = parcel.readString()!!,
					searchKey = parcel.readString()!!
				)
			// block1 to block3 and block6 are flagged. block4 and block5 are Java-serialized Stamp
			// values, and the cast throws if one is null or of another class. Thirteen
			// count-prefixed Segment lists follow in a fixed order.
			23 ->
				TextLocation(
					filepath = parcel.readString()!!,
					uid = parcel.readString()!!,
					staticText = parcel.readInt().let { count ->
						LinkedHashSet<Term>(count).apply {
							repeat(count) {
								add(Term.CREATOR.createFromParcel(parcel))
							}
						}
					},
					block1 = if (parcel.readInt() != 0) TextSpan.CREATOR.createFromParcel(parcel) else null,
					block2 = if (parcel.readInt() != 0) TextSpan.CREATOR.createFromParcel(parcel) else null,
					block3 = if (parcel.readInt() != 0) TextSpan.CREATOR.createFromParcel(parcel) else null,
					block4 = parcel.readSerializable() as Stamp,
					block5 = parcel.readSerializable() as Stamp,
					block6 = if (parcel.readInt() != 0) ContentGroup.CREATOR.createFromParcel(parcel) else null,
					keys = parcel.createStringArrayList(),
					spans = parcel.readInt().let { count ->
						ArrayList<StringKeyRow>(count).apply {
							repeat(count) {
								add(StringKeyRow.CREATOR.createFromParcel(parcel))
							}
						}
					},
					paragraphsBefore = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					paragraphsAfter = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					viewportsBefore = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					viewportsAfter = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					innerBefore = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					innerAfter = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					aggregates = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					aggregatesBefore = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					aggregatesAfter = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					root = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					rootBefore = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					rootAfter = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					remainder = parcel.readInt().let { count ->
						ArrayList<Segment>(count).apply {
							repeat(count) {
								add(Segment.CREATOR.createFromParcel(parcel))
							}
						}
					},
					dir = if (parcel.readInt() != 0) ReadingDirection.CREATOR.createFromParcel(parcel) else null,
					mimetype = parcel.readString()!!,
					sendable = if (parcel.readInt() != 0) parcel.readDouble() else null,
					flags = if (parcel.readInt() != 0) parcel.readInt() else null,
					id = parcel.readInt().let { count ->
						LinkedHashMap<String, ArrayList<Segment>>(count).apply {
							repeat(count) {
								// Each entry is a key, then an inner count, then that many
								// Segments. For example, count 1, a key and inner count 0 give one
								// key mapped to an empty list.
								this[parcel.readString()!!] = parcel.readInt().let { innerCount ->
									ArrayList<Segment>(innerCount).apply {
										repeat(innerCount) {
											add(Segment.CREATOR.createFromParcel(parcel))
										}
									}
								}
							}
						}
					},
					move = if (parcel.readInt() != 0) PlaceholderSpan.CREATOR.createFromParcel(parcel) else null,
					page = if (parcel.readInt() != 0) ObjectHolder.CREATOR.createFromParcel(parcel) else null,
					meta = try {
						parcel.readString()?.let { Analytics.jsonToMap(JSONObject(it)) } ?: emptyMap()
					} catch (e: Exception) {
						Timber.a.c(e, "Failed to read a JSON map from a Parcel")
						emptyMap()
					}
				)
			24 ->
				GlobalTtsOverlay.valueOf(parcel.readString()!!)
			25 ->
				ApiClient(
					delegate = try {
						parcel.readString()?.let { Analytics.jsonToMap(JSONObject(it)) } ?: emptyMap()
					} catch (e: Exception) {
						Timber.a.c(e, "Failed to read a JSON map from a Parcel")
						emptyMap()
					}
				)
			26 ->
				Term(
					text = parcel.readString()!!
				)
			// InsertParams refers to itself through pluginType, so each nested entry decodes
			// another full InsertParams, with its own JSON map and lists.
			27 ->
				InsertParams(
					fileParams = try {
						parcel.readString()?.let { Analytics.jsonToMap(JSONObject(it)) } ?: emptyMap()
					} catch (e: Exception) {
						Timber.a.c(e, "Failed to read a JSON map from a Parcel")
						emptyMap()
					},
					children = parcel.readInt().let { count ->
						ArrayList<ChapterItem>(count).apply {
							repeat(count) {
								add(ChapterItem.CREATOR.createFromParcel(parcel))
							}
						}
					},
					pluginType = parcel.readInt().let { count ->
						LinkedHashMap<String, ArrayList<InsertParams>>(count).apply {
							repeat(count) {
								this[parcel.readString()!!] = parcel.readInt().let { innerCount ->
									ArrayList<InsertParams>(innerCount).apply {
										repeat(innerCount) {
											add(InsertParams.CREATOR.createFromParcel(parcel))
										}
									}
								}
							}
						}
					}
				)
			28 ->
				ReadingDirection.valueOf(parcel.readString()!!)
			else ->
				StringKeyRow(
					bookmark = TextSpan.CREATOR.createFromParcel(parcel),
					decorator = if (parcel.readInt() != 0) TextSpan.CREATOR.createFromParcel(parcel) else null,
					label = parcel.readString()!!,
					term = parcel.readString()!!,
					types = parcel.readInt().let { count ->
						ArrayList<ChapterItem>(count).apply {
							// As in Segment, the first TextSpan has no flag and the second is
							// flagged. Each ChapterItem here is decoded recursively.
							repeat(count) {
								add(ChapterItem.CREATOR.createFromParcel(parcel))
							}
						}
					}
				)
		} as T
	}

	/**
	 * The codes map to the same types as in createFromParcel, including the StringKeyRow fallback
	 * for unknown codes. The typed array is cast to Array<T?> unchecked, so a mismatched T fails
	 * at the caller rather than here.
	 */
	override fun newArray(size: Int): Array<T?> {
		return when (type) {
			0 -> arrayOfNulls<IntentSenderRequest>(size)
			1 -> arrayOfNulls<FlexLayoutParams>(size)
			2 -> arrayOfNulls<FlexItemLayoutParams>(size)
			3 -> arrayOfNulls<FlexSpan>(size)
			4 -> arrayOfNulls<Label>(size)
			5 -> arrayOfNulls<Citation>(size)
			6 -> arrayOfNulls<ContentGroup>(size)
			7 -> arrayOfNulls<Keyword>(size)
			8 -> arrayOfNulls<Bookmark>(size)
			9 -> arrayOfNulls<Marker>(size)
			10 -> arrayOfNulls<FontStyle>(size)
			11 -> arrayOfNulls<Note>(size)
			12 -> arrayOfNulls<Segment>(size)
			13 -> arrayOfNulls<Href>(size)
			14 -> arrayOfNulls<ResourceRef>(size)
			15 -> arrayOfNulls<Quote>(size)
			16 -> arrayOfNulls<ObjectHolder>(size)
			17 -> arrayOfNulls<ChapterItem>(size)
			18 -> arrayOfNulls<TextSpan>(size)
			19 -> arrayOfNulls<DelayedTask>(size)
			20 -> arrayOfNulls<Locator>(size)
			21 -> arrayOfNulls<HighlightRange>(size)
			22 -> arrayOfNulls<HighlightText>(size)
			23 -> arrayOfNulls<TextLocation>(size)
			24 -> arrayOfNulls<GlobalTtsOverlay>(size)
			25 -> arrayOfNulls<ApiClient>(size)
			26 -> arrayOfNulls<Term>(size)
			27 -> arrayOfNulls<InsertParams>(size)
			28 -> arrayOfNulls<ReadingDirection>(size)
			else -> arrayOfNulls<StringKeyRow>(size)
		} as Array<T?>
	}
}
