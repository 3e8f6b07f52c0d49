package app.compat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Build
import app.style.NoteColors
import com.pelnetec.talnenia.constants.HighlightColorType
import com.pelnetec.talnenia.base.APP
import java.util.Objects
import v9.Logger2

/**
 * The helpers of AndroidUtils.kt that the screens call as AndroidUtils.x(...). The rest of
 * AndroidUtils.kt stays as top-level functions.
 */
object AndroidUtils {

    /**
     * The cover or avatar URL as a Glide request with the app's referer header; see the top-level
     * String?.createRequestWithReferer in AndroidUtils.kt. Null or empty gives null.
     */
    @JvmStatic
    fun createRequestWithReferer(url: String?): com.bumptech.glide.load.model.GlideUrl? = url.createRequestWithReferer()

    /**
     * Uses system display density and does no rounding.
     */
    @JvmStatic
    fun dpToPixelsFloat(dp: Float): Float {
        val density = Resources.getSystem().displayMetrics.density
        return dp * density
    }

    @JvmStatic
    fun dpToPixels(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 2.625 gives 7.875 + 0.5
        // = 8.375, which becomes 8. Density comes from system resources, not from this app's
        // configuration.
        return (dp * density + 0.5f).toInt()
    }

    /** Same as [dpToPixels]. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = dpToPixels(dp)

    @JvmStatic
    fun getAppString(resId: Int): String {
        return APP.instance!!.getString(resId)
    }

    /** Same as [getAppString]. */
    @JvmStatic
    fun getString(resId: Int): String = getAppString(resId)

    /** The colour in the hex text [color] ("000000" is black); transparent when empty. */
    @JvmStatic
    fun parseColorOrDefault(color: String): Int = color.parseColorOrDefault()

    /** The colour of the note highlight [type] on a light ([isLight]) or dark theme. */
    @JvmStatic
    fun getThemeColor(type: HighlightColorType, isLight: Boolean): Int =
        NoteColors.getColorHex(type, !isLight).parseColorOrDefault()

    /** Same as [dpToPixels]; the short name BookDetailActivity calls. */
    @JvmStatic
    fun dp(dp: Int): Int = dpToPixels(dp)

    /** Same as [getAppString]; the short name BookDetailActivity calls. */
    @JvmStatic
    fun string(resId: Int): String = getAppString(resId)

    /** The application context. */
    @JvmStatic
    fun context(): Context = APP.instance!!

    @JvmStatic
    fun buildCallerTag(): String {
        // The frame index depends on call depth. Wrapping this call in another function shifts which
        // caller is reported.
        val stackTraceElement = Thread.currentThread().stackTrace[3]
        val callerClass = stackTraceElement.className
        val callerMethod = stackTraceElement.methodName
        val callerFileName = stackTraceElement.fileName
        val lineNumber = stackTraceElement.lineNumber
        val methodParams = StringBuilder()

        try {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                val clazz = Class.forName(callerClass)
                val methods = clazz.methods
                for (method in methods) {
                    if (callerMethod == method.name) {
                        val parameters = method.parameters
                        for (i in parameters.indices) {
                            if (methodParams.isNotEmpty()) methodParams.append(", ")
                            methodParams.append(Objects.toString(parameters[i].parameterizedType)).append(" ").append(parameters[i].name)
                        }
                    }
                }
            }
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }catch (e:Exception){
            e.printStackTrace()
        }

        val headString = String.format("[(%s:%s).%s(%s)] ", callerFileName, lineNumber, callerMethod, methodParams)
        Logger2.log("headString= $headString")

        return headString
    }

    /**
     * Each author's name is followed by a space, trailing one included, and null or empty gives "".
     */
    @JvmStatic
    fun joinNamesWithSpace(authors: List<com.pelnetec.talnenia.entity.store.AuthorEntity>?): String {
        if (authors.isNullOrEmpty()) return ""
        val sb = StringBuilder()
        authors.forEach {
            sb.append(it.name).append(" ")
        }
        return sb.toString()
    }

    /**
     * Each string is followed by a space, trailing one included, and null or empty gives "".
     */
    @JvmStatic
    fun joinStringsWithSpace(strings: ArrayList<String>?) : String{
        if (strings.isNullOrEmpty()) return  ""
        val sb=StringBuilder()
        strings.forEach {
            sb.append(it).append(" ")
        }
        return sb.toString()
    }

    /**
     * A null [value] is false even when other contains null. Matching uses equals, one element at a
     * time.
     */
    @JvmStatic
    fun equalsAny(value: String?, vararg other:Any?):Boolean{
        if (value==null) return false
        for (what in other){
            if (value==what) return true
        }
        return false
    }

    /**
     * Walks the ContextWrapper chain until it reaches an Activity. Returns null if the chain ends
     * without one.
     */
    @JvmStatic
    fun findActivity(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> context.baseContext?.let { findActivity(it) }
        else -> null
    }
}
