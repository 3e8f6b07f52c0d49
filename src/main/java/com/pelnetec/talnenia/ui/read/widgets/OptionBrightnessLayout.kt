/*
 * Builds the reader panel that sets screen brightness and picks the background theme. onClick
 * routes each tap by the view that was tapped. The up and down buttons move the seek bar and save
 * the value under "Brightness". The follow-system toggle saves its flag, then puts either the
 * device brightness or the saved value into the seek bar. In each of these cases applyBrightness
 * writes the window's screenBrightness from the seek bar's progress. A tap on a swatch stores the
 * palette in the profile store and tells onViewClickListener. updateThemeSelection redraws every
 * swatch and the seek bar track for a palette.
 */
package com.pelnetec.talnenia.ui.read.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.provider.Settings
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import app.epub.ValueDispatcher
import ui.base.ViewEventListener
import app.reader.option.OptionSeekListener
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import app.tts4.SdkInitializer
import app.constants.ThemePalette
import theming.setSeekBarDrawable

class OptionBrightnessLayout(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet), View.OnClickListener {
    /**
     * Kotlin runs initializers in declaration order, so the layout must be inflated here, before
     * the findViewById property initializers below run.
     */
    init {
        inflate(context, R.layout.option_read_bright_layout, this)
    }

    val upImageView: ImageView = findViewById(R.id.brightness_up_ImageView)
    val downImageView: ImageView = findViewById(R.id.brightness_down_ImageView)
    val seekBar: SeekBar = findViewById(R.id.brightness_set_SeekBar)
    val followSystemTextView: TextView = findViewById(R.id.brightness_follow_system_TextView)
    /**
     * Maps each palette to its swatch view. updateThemeSelection uses it to redraw the swatches,
     * and onClick uses it to find which swatch was tapped by comparing view identity.
     */
    val backgroundOptions = mapOf(
        ThemePalette.DEFAULT to findViewById<View>(R.id.reader_bg_default_ImageView),
        ThemePalette.WARM to findViewById<View>(R.id.reader_bg_warm_ImageView),
        ThemePalette.GREEN to findViewById<View>(R.id.reader_bg_green_ImageView),
        ThemePalette.BLUE to findViewById<View>(R.id.reader_bg_blue_ImageView),
        ThemePalette.DARK to findViewById<View>(R.id.reader_bg_dark_ImageView),
    )
    /**
     * Gets "TAG_READER_BG" and the chosen palette, but only when a swatch tap changes the stored
     * theme.
     */
    var onViewClickListener: ViewEventListener? = null

    val seekBarWatcher = OptionSeekListener(this, 0)

    // Brightness
    fun applyBrightness(followSystem: Boolean) {
        // The toggle's selected state holds the follow-system mode in memory, and both onClick and
        // onVisibilityChanged read it.
        followSystemTextView.isSelected = followSystem
        // The context must be an Activity, or this cast throws a ClassCastException.
        val activity = context as Activity
        val tempValue = seekBar.progress
        val value = if (followSystem) {
            -1f  // Let system brightness
        } else {
            // The clamp keeps the value above zero. For example, progress 0 becomes 1/255 ≈
            // 0.0039, and progress 255 becomes 1.0.
            tempValue.coerceIn(1, 255) / 255f
        }
        val layoutParams = activity.window.attributes.apply {
            // screenBrightness 0~1，-1特殊值（跟随系统）
            screenBrightness = value
        }
        // The attributes are assigned back to the window, and that assignment is what applies the
        // new brightness.
        activity.window.attributes = layoutParams
    }

    /** Re-tints every swatch and the seek bar track for the selected theme. */
    fun updateThemeSelection(selected: ThemePalette) {
        backgroundOptions.forEach { (t, v) ->
            val img = v as ImageView
            img.isSelected = (t == selected) // We have an extra drawable indicating whether this item has been chosen
            val isSel = t == selected

            // The ring fills the full 44dp. The stroke is inset 3dp and the fill 4dp, which leaves
            // a 1dp border around the fill. The outer ring shows only when this swatch is selected
            // and is transparent otherwise.
            val sizePx = dpToPx(44)
            val ring = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // Color.parseColor throws IllegalArgumentException if a palette's hex string is
                // malformed.
                setColor(if (isSel) Color.parseColor(t.ringHex) else Color.TRANSPARENT)
                setSize(sizePx, sizePx)
            }
            val stroke = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor(t.strokeHex))
            }
            val fill = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor(t.swatchHex))
            }

            val layers = arrayOf(ring, stroke, fill)

            val composite = LayerDrawable(layers).apply {
                // Layer index 1 is the stroke and index 2 is the fill. The ring at index 0 gets no
                // inset.
                setLayerInset(1, dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3))
                setLayerInset(2, dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4))
            }
            img.setImageDrawable(composite)
        }

        val radius = dpToPx(5).toFloat()
        val trackBackground = GradientDrawable().apply {
            cornerRadius = radius
            setColor(Color.parseColor(selected.trackHex))
        }

        val trackProgress = GradientDrawable().apply {
            cornerRadius = radius
            val tv = TypedValue()
            // If the attribute cannot be resolved, tv.data stays 0, which gives a transparent
            // progress fill.
            context.theme.resolveAttribute(R.attr.theme_wd_text_primary, tv, true)
            val tint = tv.data
            setColor(tint)
        }

        // The ClipDrawable shows a horizontal slice from the start edge, and its size follows the
        // level that the progress bar sets from the current progress.
        val finalDrawables = arrayOf(
            trackBackground,
            ClipDrawable(
                trackProgress,
                Gravity.START,
                ClipDrawable.HORIZONTAL
            )
        )

        // ProgressBar looks up these two ids to find the track layer and the layer it clips by
        // progress.
        val layers = LayerDrawable(finalDrawables).apply {
            setId(0, android.R.id.background)   // 背景
            setId(1, android.R.id.progress)     // 进度
        }
        setSeekBarDrawable(seekBar, layers)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density 1.5
     * gives 4.5 + 0.5 = 5px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * onClick passes "step" for the up and down buttons and "toggle" for the follow-system switch.
     */
    fun logBrightnessEvent(gesture: String) {
        LoggerHolder.instance.log(
            name = "reader.brightness.applied",
            context = DiagnosticContext(source = "reader_brightness"),
            fill = {
                it["gesture"] = gesture
            },
        )
    }

    fun saveBrightness(value: Int) {
        // The window brightness comes from seekBar.progress, not from value. This call also
        // deselects follow-system, so a manual step always leaves follow-system mode, and the
        // stored flag below is cleared to match.
        applyBrightness(false)
        val preferences = ValueDispatcher.preferences()
        preferences.dirty = true
        val editor = preferences.editor
        editor.putInt("Brightness", value)
        preferences.save()
        editor.putBoolean("BrightnessFollowSystem", false)
        preferences.save()
    }

    // Click event
    override fun onClick(v: View?) {
        if (v == upImageView) {
            // SeekBar clamps progress to its range, so a step at either end leaves the value
            // unchanged, but it is still saved and logged.
            seekBar.progress++
            val value = seekBar.progress
            saveBrightness(value)
            logBrightnessEvent("step")
        } else if (v == downImageView) {
            seekBar.progress--
            val value = seekBar.progress
            saveBrightness(value)
            logBrightnessEvent("step")
        } else if (v == followSystemTextView) {
            val currentState = followSystemTextView.isSelected
            val newState = !currentState
            val preferences = ValueDispatcher.preferences()
            preferences.editor.putBoolean("BrightnessFollowSystem", newState)
            preferences.save()

            // When switching on, the seek bar shows the device's brightness setting. It falls back
            // to 127 if the setting cannot be read.
            if (!currentState) {  // From Default to Follow System
                seekBar.progress = Settings.System.getInt(
                    context.contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, 127
                ).coerceIn(0, 255)
            } else {              // From Follow System to Default -- restore saved value
                // -1 means no value has been saved, and then the current progress is kept. For
                // example, a saved 200 sets progress to 200.
                val savedValue = ValueDispatcher.preferences().getInt("Brightness", -1)
                seekBar.progress = (if (savedValue >= 0) savedValue else seekBar.progress).coerceIn(0, 255)
                val restoredPreferences = ValueDispatcher.preferences()
                restoredPreferences.editor.putInt("Brightness", seekBar.progress)  // Save the restored value
                restoredPreferences.save()
            }
            // When newState is true, the window gets -1 and follows the system. When it is false,
            // the restored progress is applied.
            applyBrightness(newState)
            logBrightnessEvent("toggle")
        } else {
            // A background swatch was tapped — persist the choice and notify the listener.
            val entry = backgroundOptions.entries.firstOrNull { it.value === v }
            if (entry != null) {
                val target = entry.key
                // Ignore taps on the already selected theme.
                val profileStore: PublicationProfileStore = SdkInitializer.requireSdk().config.preferences
                // A missing or unrecognized stored value counts as DEFAULT, so a tap on the
                // DEFAULT swatch with nothing stored is ignored.
                val alreadySelected = target == (ThemePalette.fromStorageValue(profileStore.getString("reader_background_theme", "")) ?: ThemePalette.DEFAULT)
                if (!alreadySelected) {
                    profileStore.setString("reader_background_theme", target.storageValue)
                    onViewClickListener?.onViewEvent(entry.value, "TAG_READER_BG", target)
                }
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // isShown requires this view and all of its ancestors to be visible. While follow-system
        // is on, the seek bar is refreshed whenever the panel appears, because the device
        // brightness may have changed while it was hidden.
        if (isShown && followSystemTextView.isSelected) {
            val systemValue = Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS, 127
            ).coerceIn(0, 255)
            seekBar.progress = systemValue
        }
    }
}
