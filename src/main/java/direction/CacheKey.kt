/*
 * Rebuilds objects from a Parcel for the class chosen by the code passed at construction, and
 * creates matching typed arrays. Codes 0 to 2, 12 to 14 and 19 to 28 read fields in a fixed order,
 * where a leading int of 0 marks an absent optional value. The remaining codes go through
 * readLibraryType or readIdentityType, which read a record whose first header gives an end
 * position, then loop over field headers, dispatch on each field id and skip ids they do not know.
 * Any code with no branch of its own becomes a ResolutionStatus, both when reading and in
 * newArray.
 */
package direction

import android.app.PendingIntent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.versionedparcelable.ParcelImpl
import app.connection.ResolutionStatus
import app.credential.CredentialData
import app.extras.Extras
import app.holder.Holder
import app.identity.ByteOptions
import app.identity.Credential
import app.identity.FlagOptions
import app.identity.IntentRequest
import app.identity.IntentResult
import app.identity.RequestConfig
import app.identity.StringOptions
import app.identity.TokenOptions
import app.profile.Account
import app.profile.AccountType
import app.profile.Auth
import app.profile.Choice
import app.profile.ChoiceType
import app.profile.Code
import app.profile.CodeType
import app.profile.Detail
import app.profile.DetailStatus
import app.profile.Entry
import app.profile.EntryType
import app.profile.Kind
import app.profile.Listing
import app.profile.Mode
import app.profile.Pair
import app.profile.Phone
import app.profile.Profile
import app.profile.Range
import app.scope.Group
import app.scope.Member
import app.scope.Place
import app.token.Token
import app.util6.Status
import app.util7.ResourceIdUtils
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration
import com.google.android.gms.maps.model.LatLng

/**
 * Parcelable creator shared by several classes; [type] selects which class is read and created.
 */
class CacheKey(val type: Int) : Parcelable.Creator<Any> {
    /**
     * Each branch must read in exactly the order the writer wrote, because the Parcel has no field
     * names. One read out of place shifts every later value. Nested types read through a CREATOR
     * carry no null marker unless a readInt check comes before them.
     */
    override fun createFromParcel(parcel: Parcel): Any = when (type) {
        // The BookResolution has no marker, so it is always read. Extras is optional: a marker of
        // 0 yields null and nothing more is read, while any other int means an Extras record
        // follows.
        0 -> PlaceholderSpan(BookResolution.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null else Extras.CREATOR.createFromParcel(parcel))
        1 -> BookResolution(parcel.readString())
        // The Long is optional. A marker of 0 means no long is stored, so the next read is already
        // the fourth string.
        2 -> Token(parcel.readString(), parcel.readString(), if (parcel.readInt() == 0) null else parcel.readLong(), parcel.readString(), parcel.readString())
        // The parcel order is string, string, optional list, int, but Group's constructor takes
        // (first, number, second, groups). The locals bridge the two orders.
        12 -> {
            val first = parcel.readString()
            val second = parcel.readString()
            val groups: ArrayList<Group>? = if (parcel.readInt() == 0) {
                null
            } else {
                // The size follows a nonzero marker, so a size of 0 gives an empty list, which is
                // distinct from the null that a marker of 0 gives.
                val size = parcel.readInt()
                ArrayList<Group>(size).apply { repeat(size) { add(Group.CREATOR.createFromParcel(parcel)) } }
            }
            val number = parcel.readInt()
            Group(first, number, second, groups)
        }
        // Member's layout starts with the int, unlike Group, and reads its optional Group list
        // with the same marker-then-size scheme.
        13 -> {
            val number = parcel.readInt()
            val first = parcel.readString()
            val groups: ArrayList<Group>? = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                ArrayList<Group>(size).apply { repeat(size) { add(Group.CREATOR.createFromParcel(parcel)) } }
            }
            val second = parcel.readString()
            Member(number, first, groups, second)
        }
        // Nine strings in a row, each of which may be null, passed in the same order they are
        // read.
        14 -> Place(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
        )
        // A boolean is stored as an int, and any nonzero value is true. The two Place values use
        // readParcelable with Profile's class loader. The optional Range sits just before the last
        // string.
        19 -> Profile(
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readParcelable<Place>(Profile::class.java.classLoader),
                parcel.readParcelable<Place>(Profile::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Range.CREATOR.createFromParcel(parcel),
                parcel.readString()
        )
        // An enum is sent as its name. After a nonzero marker, a null name fails at the !!, and an
        // unknown name makes valueOf throw IllegalArgumentException. The two optional ints each
        // have their own marker.
        20 -> Choice(
                parcel.readInt() != 0,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else ChoiceType.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Code.CREATOR.createFromParcel(parcel)
        )
        // CodeType has no marker, so the name must always be present.
        21 -> Code(
                CodeType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString()
        )
        // The Entry list has no null marker: the size is read directly, so the result is never
        // null. A size of 0 gives an empty list, and a negative size makes the ArrayList
        // constructor throw IllegalArgumentException.
        22 -> Account(
                parcel.readString(),
                parcel.readInt() != 0,
                AccountType.valueOf(parcel.readString()!!),
                Mode.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readParcelable<Place>(Account::class.java.classLoader),
                if (parcel.readInt() == 0) null else Kind.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Phone.CREATOR.createFromParcel(parcel),
                parcel.readInt().let { size ->
                    ArrayList<Entry>(size).apply { repeat(size) { add(Entry.CREATOR.createFromParcel(parcel)) } }
                }
        )
        // Booleans sit in the first and third positions, between optional Pairs that each have a
        // marker. The trailing int is always read.
        23 -> Range(
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else Pair.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else Pair.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Pair.CREATOR.createFromParcel(parcel),
                parcel.readInt()
        )
        24 -> Pair(
                parcel.readString(),
                parcel.readString()
        )
        // EntryType is required, while Auth is optional behind a marker, read just before the last
        // string.
        25 -> Entry(
                EntryType.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Auth.valueOf(parcel.readString()!!),
                parcel.readString()
        )
        // Phone is built with its no-arg constructor and then filled. Both strings are required,
        // and a null either way fails at the !!.
        26 -> {
            val countryCode = parcel.readString()!!
            val nationalNumber = parcel.readString()!!
            val phone = Phone()
            phone.countryCode = countryCode
            phone.nationalNumber = nationalNumber
            phone
        }
        // The Choice list comes first and, like the Entry lists, has no null marker. The optional
        // int follows the sixth string.
        27 -> Listing(
                parcel.readInt().let { size ->
                    ArrayList<Choice>(size).apply { repeat(size) { add(Choice.CREATOR.createFromParcel(parcel)) } }
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
        )
        // From the two strings after the third boolean through to the Entry list, these reads
        // follow the same layout as the tail of Account. The difference is that the Place here is
        // read with Detail's class loader.
        28 -> Detail(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else Listing.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else DetailStatus.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readParcelable<Place>(Detail::class.java.classLoader),
                if (parcel.readInt() == 0) null else Kind.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Phone.CREATOR.createFromParcel(parcel),
                parcel.readInt().let { size ->
                    ArrayList<Entry>(size).apply { repeat(size) { add(Entry.CREATOR.createFromParcel(parcel)) } }
                }
        )

        // readLibraryType treats any code here other than 4, 16, 11, 17 and 15 as 18 (LatLng).
        // Every other code, such as 3, 5 to 10, or an unlisted value like 29, goes to
        // readIdentityType.
        4, 16, 11, 17, 15, 18 -> parcel.readLibraryType()
        else -> parcel.readIdentityType()
    }

    /**
     * arrayOfNulls builds an array typed with its element class. Java arrays are covariant, so the
     * cast to Array<Any?> succeeds at run time, and the warning is suppressed. Storing an object
     * of another class in the result would throw ArrayStoreException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> = when (type) {
        // The codes here match those in createFromParcel, so each array's element type fits what
        // the same code reads.
        0 -> arrayOfNulls<PlaceholderSpan>(size)
        1 -> arrayOfNulls<BookResolution>(size)
        2 -> arrayOfNulls<Token>(size)
        3 -> arrayOfNulls<RequestConfig>(size)
        4 -> arrayOfNulls<IntentResult>(size)
        5 -> arrayOfNulls<IntentRequest>(size)
        6 -> arrayOfNulls<TokenOptions>(size)
        7 -> arrayOfNulls<StringOptions>(size)
        8 -> arrayOfNulls<ByteOptions>(size)
        9 -> arrayOfNulls<FlagOptions>(size)
        10 -> arrayOfNulls<Credential>(size)
        11 -> arrayOfNulls<ParcelImpl>(size)
        12 -> arrayOfNulls<Group>(size)
        13 -> arrayOfNulls<Member>(size)
        14 -> arrayOfNulls<Place>(size)
        15 -> arrayOfNulls<Status>(size)
        16 -> arrayOfNulls<SignInConfiguration>(size)
        17 -> arrayOfNulls<Holder>(size)
        18 -> arrayOfNulls<LatLng>(size)
        19 -> arrayOfNulls<Profile>(size)
        20 -> arrayOfNulls<Choice>(size)
        21 -> arrayOfNulls<Code>(size)
        22 -> arrayOfNulls<Account>(size)
        23 -> arrayOfNulls<Range>(size)
        24 -> arrayOfNulls<Pair>(size)
        25 -> arrayOfNulls<Entry>(size)
        26 -> arrayOfNulls<Phone>(size)
        27 -> arrayOfNulls<Listing>(size)
        28 -> arrayOfNulls<Detail>(size)
        else -> arrayOfNulls<ResolutionStatus>(size)
    } as Array<Any?>

    // Field ids are the low 16 bits of each field header.
    private fun Parcel.readLibraryType(): Any = when (type) {
        // IntentResult has a single field, id 1, a PendingIntent. If that field is absent, the
        // intent stays null.
        4 -> {
            // The value returned here bounds the loop below, so reading stops at the end of this
            // record even when more data follows in the parcel.
            val end = ResourceIdUtils.readHeader(this)
            var intent: PendingIntent? = null
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0001' -> intent = ResourceIdUtils.readParcelable(this, header, PendingIntent.CREATOR)
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            // This is called with end once the loop has stopped, so a field reader that overran
            // the record is caught here, not by later reads.
            ResourceIdUtils.ensureAtEnd(this, end)
            IntentResult(intent)
        }
        // Only ids 2 and 5 are kept. Ids 1, 3 and 4, or any others, are skipped if present, so the
        // ids need not be contiguous.
        16 -> {
            val end = ResourceIdUtils.readHeader(this)
            var text: String? = null
            var options: GoogleSignInOptions? = null
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0002' -> text = ResourceIdUtils.readString(this, header)
                    '\u0005' -> options = ResourceIdUtils.readParcelable(this, header, GoogleSignInOptions.CREATOR)
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            SignInConfiguration(text, options)
        }
        // ParcelImpl reads itself from the parcel through its own constructor.
        11 -> ParcelImpl(this)
        // The parcel goes to Holder's constructor first. Only then is the next value read with
        // readValue and cast to Int?, so a null stays null and a non-Int value throws
        // ClassCastException.
        17 -> {
            val holder = Holder(this)
            holder.value = readValue(Holder::class.java.classLoader) as Int?
            holder
        }
        // Ids 1 and 2 default to 0 when absent and the Bundle defaults to null. Note that first
        // comes from id 1 although it is declared after second.
        15 -> {
            val end = ResourceIdUtils.readHeader(this)
            var second = 0
            var first = 0
            var bundle: Bundle? = null
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0001' -> first = ResourceIdUtils.readInt(this, header)
                    '\u0002' -> second = ResourceIdUtils.readInt(this, header)
                    '\u0003' -> bundle = ResourceIdUtils.readBundle(this, header)
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            Status(first, second, bundle)
        }
        else -> {
            // This is code 18. Each coordinate field must have a size of 8, the width of a double,
            // before readDouble runs. An absent coordinate stays 0.0.
            val end = ResourceIdUtils.readHeader(this)
            var latitude = 0.0
            var longitude = 0.0
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0002' -> { ResourceIdUtils.checkHeaderSize(this, header, 8); latitude = readDouble() }
                    '\u0003' -> { ResourceIdUtils.checkHeaderSize(this, header, 8); longitude = readDouble() }
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            LatLng(latitude, longitude)
        }
    }

    /**
     * This uses the same bounded header loop as readLibraryType, with the field ids and defaults
     * set per code.
     */
    private fun Parcel.readIdentityType(): Any = when (type) {
        // Absent fields keep their defaults: null for objects, false for booleans and 0 for
        // number.
        3 -> {
            val end = ResourceIdUtils.readHeader(this)
            var flagOptions: FlagOptions? = null
            var tokenOptions: TokenOptions? = null
            var text: String? = null
            var enabled = false
            var flag = false
            var number = 0
            var byteOptions: ByteOptions? = null
            var stringOptions: StringOptions? = null
            while (dataPosition() < end) {
                val header = readInt()
                // '\b' is the escape for the char with value 8, so it matches field id 8 here, and
                // later '\t' matches id 9.
                when (header.toChar()) {
                    '\u0001' -> flagOptions = ResourceIdUtils.readParcelable(this, header, FlagOptions.CREATOR)
                    '\u0002' -> tokenOptions = ResourceIdUtils.readParcelable(this, header, TokenOptions.CREATOR)
                    '\u0003' -> text = ResourceIdUtils.readString(this, header)
                    '\u0004' -> enabled = ResourceIdUtils.readBoolean(this, header)
                    '\u0005' -> number = ResourceIdUtils.readInt(this, header)
                    '\u0006' -> byteOptions = ResourceIdUtils.readParcelable(this, header, ByteOptions.CREATOR)
                    '\u0007' -> stringOptions = ResourceIdUtils.readParcelable(this, header, StringOptions.CREATOR)
                    '\b' -> flag = ResourceIdUtils.readBoolean(this, header)
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            // The constructor takes the values in field-id order 1 to 8, with the id 8 flag last.
            RequestConfig(flagOptions, tokenOptions, text, enabled, number, byteOptions, stringOptions, flag)
        }
        // Ids 1 to 4 are strings, 5 is a boolean and 6 is an int, passed to the constructor in the
        // same id order.
        5 -> {
            val end = ResourceIdUtils.readHeader(this)
            var number = 0
            var flag = false
            var first: String? = null
            var second: String? = null
            var third: String? = null
            var fourth: String? = null
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0001' -> first = ResourceIdUtils.readString(this, header)
                    '\u0002' -> second = ResourceIdUtils.readString(this, header)
                    '\u0003' -> third = ResourceIdUtils.readString(this, header)
                    '\u0004' -> fourth = ResourceIdUtils.readString(this, header)
                    '\u0005' -> flag = ResourceIdUtils.readBoolean(this, header)
                    '\u0006' -> number = ResourceIdUtils.readInt(this, header)
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            IntentRequest(first, second, third, fourth, flag, number)
        }
        // The types alternate by id: id 1 boolean, ids 2 and 3 strings, id 4 boolean, id 5 string,
        // id 6 string list, id 7 boolean. The constructor follows that id order.
        6 -> {
            val end = ResourceIdUtils.readHeader(this)
            var first: String? = null
            var firstFlag = false
            var secondFlag = false
            var thirdFlag = false
            var second: String? = null
            var third: String? = null
            var list: ArrayList<String>? = null
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0001' -> firstFlag = ResourceIdUtils.readBoolean(this, header)
                    '\u0002' -> first = ResourceIdUtils.readString(this, header)
                    '\u0003' -> second = ResourceIdUtils.readString(this, header)
                    '\u0004' -> secondFlag = ResourceIdUtils.readBoolean(this, header)
                    '\u0005' -> third = ResourceIdUtils.readString(this, header)
                    '\u0006' -> list = ResourceIdUtils.readStringList(this, header)
                    '\u0007' -> thirdFlag = ResourceIdUtils.readBoolean(this, header)
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            TokenOptions(firstFlag, first, second, secondFlag, third, list, thirdFlag)
        }
        // Id 1 is the flag and id 2 the text, passed as (flag, text).
        7 -> {
            val end = ResourceIdUtils.readHeader(this)
            var text: String? = null
            var flag = false
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0001' -> flag = ResourceIdUtils.readBoolean(this, header)
                    '\u0002' -> text = ResourceIdUtils.readString(this, header)
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            StringOptions(flag, text)
        }
        // The constructor takes (text, flag, bytes), which is id order 3, 1, 2, unlike the
        // declaration order of the locals.
        8 -> {
            val end = ResourceIdUtils.readHeader(this)
            var bytes: ByteArray? = null
            var flag = false
            var text: String? = null
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0001' -> flag = ResourceIdUtils.readBoolean(this, header)
                    '\u0002' -> bytes = ResourceIdUtils.readByteArray(this, header)
                    '\u0003' -> text = ResourceIdUtils.readString(this, header)
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            ByteOptions(text, flag, bytes)
        }
        // If the record holds no fields, the loop never runs and the result is FlagOptions(false).
        9 -> {
            val end = ResourceIdUtils.readHeader(this)
            var flag = false
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0001' -> flag = ResourceIdUtils.readBoolean(this, header)
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            FlagOptions(flag)
        }
        // There are nine fields: ids 1 to 4 and 6 to 8 are strings, id 5 is a Uri and id 9 is a
        // CredentialData.
        10 -> {
            val end = ResourceIdUtils.readHeader(this)
            var first: String? = null
            var second: String? = null
            var third: String? = null
            var fourth: String? = null
            var uri: Uri? = null
            var fifth: String? = null
            var sixth: String? = null
            var seventh: String? = null
            var data: CredentialData? = null
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0001' -> first = ResourceIdUtils.readString(this, header)
                    '\u0002' -> second = ResourceIdUtils.readString(this, header)
                    '\u0003' -> third = ResourceIdUtils.readString(this, header)
                    '\u0004' -> fourth = ResourceIdUtils.readString(this, header)
                    '\u0005' -> uri = ResourceIdUtils.readParcelable(this, header, Uri.CREATOR)
                    '\u0006' -> fifth = ResourceIdUtils.readString(this, header)
                    '\u0007' -> sixth = ResourceIdUtils.readString(this, header)
                    '\b' -> seventh = ResourceIdUtils.readString(this, header)
                    '\t' -> data = ResourceIdUtils.readParcelable(this, header, CredentialData.CREATOR)
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            Credential(first, second, third, fourth, uri, fifth, sixth, seventh, data)
        }
        else -> {
            // This is the fallback for every code not matched in either helper, so an unexpected
            // code is read as this layout, not rejected.
            val end = ResourceIdUtils.readHeader(this)
            var intent: PendingIntent? = null
            var message: String? = null
            // code is nullable so that both an absent field 5 and an empty one leave it null.
            var code: Int? = null
            var first = 0
            var second = 0
            while (dataPosition() < end) {
                val header = readInt()
                when (header.toChar()) {
                    '\u0001' -> first = ResourceIdUtils.readInt(this, header)
                    '\u0002' -> second = ResourceIdUtils.readInt(this, header)
                    '\u0003' -> intent = ResourceIdUtils.readParcelable(this, header, PendingIntent.CREATOR)
                    '\u0004' -> message = ResourceIdUtils.readString(this, header)
                    '\u0005' -> {
                        // An empty field stands for a null value.
                        val size = ResourceIdUtils.readSize(this, header)
                        if (size == 0) {
                            code = null
                        } else {
                            // For a size of 4, the check passes and one int is read. Any other
                            // nonzero size goes to checkSize before readInt runs.
                            ResourceIdUtils.checkSize(this, size, 4)
                            code = readInt()
                        }
                    }
                    else -> ResourceIdUtils.skipField(this, header)
                }
            }
            ResourceIdUtils.ensureAtEnd(this, end)
            // The ints from ids 1 and 2 go first, then the intent, message and optional code, in
            // id order.
            ResolutionStatus(first, second, intent, message, code)
        }
    }
}
