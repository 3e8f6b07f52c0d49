/*
 * Shows short and long toasts using the application context from currentApp. Text passed through
 * showToast is dropped when it repeats the previous message within three seconds, which is tracked
 * by lastMessage and lastMessageTime. On Android R and later that text is drawn as a custom
 * rounded view, with two fallbacks if that fails. The resource-id short and long helpers and
 * showShortText go straight to Toast.makeText without the repeat check.
 */
package ui.toast

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import app.css.parse.currentApp

object ToastUtils {
    
    /**
     * Holds the text and time of the last toast shown by showToast, and each new message is
     * compared against these.
     */
    @JvmField
    var lastMessage: String = ""
    @JvmField
    var lastMessageTime: Long = 0
    
    @JvmField
    var lastToastTime: Long = 0
    /**
     * This is created when the object is first used, so currentApp must already be set by then or
     * the !! throws.
     */
    @JvmField
    val emptyToast = Toast.makeText(currentApp!!, "", Toast.LENGTH_SHORT)

    @JvmField
    var pendingToast: Toast? = null

    // Shows a rounded dark toast; falls back to the system toast layout, then to a plain toast.
    @JvmStatic
    fun showCustomToast(text: CharSequence?) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return
        }

        try {
            val context: Context = currentApp!!
            val toastView = TextView(context).apply {
                setText(text)
                textSize = 14f
                setTextColor(0xFFFFFFFF.toInt())
                // Converts 12 dp to pixels, so at density 2.0 the padding is 24 px.
                val padding = (12 * context.resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                val drawable = GradientDrawable().apply {
                    cornerRadius = 16 * context.resources.displayMetrics.density
                    setColor(0xE6333333.toInt())
                }
                background = drawable
            }

            val toast = Toast(context).apply {
                duration = Toast.LENGTH_SHORT
                view = toastView
                setGravity(Gravity.CENTER, 0, 0)
            }
            toast.show()
        } catch (e: Exception) {
            // The second try uses the platform's own toast layout, looked up by name in the
            // android package.
            try {
                val context: Context = currentApp!!
                val layoutId = context.resources.getIdentifier("transient_notification", "layout", "android")
                // An id of 0 means the layout was not found, and then no toast appears.
                if (layoutId > 0) {
                    val layout = LayoutInflater.from(currentApp!!).inflate(layoutId, null)
                    val messageId = currentApp!!.resources.getIdentifier("message", "id", "android")
                    val textView = layout.findViewById<TextView>(messageId)
                    if (textView != null) {
                        textView.setText(text)
                        val toast = Toast(currentApp!!).apply {
                            duration = Toast.LENGTH_SHORT
                            view = layout
                            setGravity(Gravity.CENTER, 0, 0)
                        }
                        toast.show()
                    }
                }
            } catch (e2: Exception) {
                // As a last resort, shows a plain system toast without centering.
                Toast.makeText(currentApp!!, text, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Skips a message that repeats the last one within three seconds.
    @JvmStatic
    fun showToast(text: String?) {
        if (text.isNullOrEmpty()) {
            return
        }

        val currentTime = System.currentTimeMillis()
        val currentMessage = text.toString()

        // The window counts from the last shown toast: the same text at 1000 ms and again at 3500
        // ms is skipped (2500 < 3000), but it is shown at 4000 ms.
        if (currentMessage == lastMessage && currentTime - lastMessageTime < 3000) {
            return
        }

        // These are updated only when a toast is actually shown, so skipped repeats do not extend
        // the window.
        lastMessage = currentMessage
        lastMessageTime = currentTime

        // Before Android R the platform toast is centered directly, and from R on the custom view
        // path is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Toast.makeText(currentApp!!, text, Toast.LENGTH_SHORT).apply {
                setGravity(Gravity.CENTER, 0, 0)
                show()
            }
        } else {
            showCustomToast(text)
        }
    }

    @JvmStatic
    fun showLongToast(resId: Int) {
        Toast.makeText(currentApp!!, resId, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun showShortToast(resId: Int) {
        Toast.makeText(currentApp!!, resId, Toast.LENGTH_SHORT).show()
    }

    /** Shows the error's message, or the generic data-error text when it carries none. */
    @JvmStatic
    fun showErrorToast(error: Throwable) {
        val message = error.message
        // The fallback resource text bypasses the repeat check, since showShortToast does not go
        // through showToast.
        if (message.isNullOrEmpty()) showShortToast(com.pelnetec.talnenia.R.string.data_exception_prompt) else showToast(message)
    }

    /** [showToast] with the text of a string resource, so repeats are skipped the same way. */
    @JvmStatic
    fun showToast(resId: Int) = showToast(currentApp!!.getString(resId))

    /** Same as [showShortToast]. */
    @JvmStatic
    fun show(resId: Int) = showShortToast(resId)

    /** Same as [showShortToast]. */
    @JvmStatic
    fun showShort(resId: Int) = showShortToast(resId)

    /** Same as [showToast]. */
    @JvmStatic
    fun show(text: String?) = showToast(text)

    /** Same as [showToast]. */
    @JvmStatic
    fun showText(text: String?) = showToast(text)

    @JvmStatic
    fun showShortText(text: CharSequence?) {
        if (text.isNullOrEmpty()) {
            return
        }
        Toast.makeText(currentApp!!, text, Toast.LENGTH_SHORT).show()
    }
}
