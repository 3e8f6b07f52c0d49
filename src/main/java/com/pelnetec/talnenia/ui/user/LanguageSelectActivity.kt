/*
 * Shows a radio group preset from AppUtil.currentLocale. On the first change it stores the choice,
 * recomputes and applies the app locale, restarts the home tab when a home activity exists, and
 * closes.
 */
package com.pelnetec.talnenia.ui.user

import android.os.Bundle
import android.widget.RadioGroup
import app.prefs.PreferenceEditor
import app.tts4.BaseActivity
import app.util9.AppUtil
import app.utils.homeActivity
import app.utils.restartHomeTab
import com.pelnetec.talnenia.R

/**
 * The app's language choice: simplified Chinese, traditional Chinese (Taiwan) or traditional
 * Chinese (Hong Kong). The choice is stored as "CurrentLanguage" (0, 1, 2), which
 * AppUtil.getAppLocale reads; the home screen restarts so it shows the new language.
 */
class LanguageSelectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_language_select)
        val group = findViewById<RadioGroup>(R.id.language_select_RadioGroup)
        // Any current locale other than the Taiwan or Hong Kong one preselects the simplified
        // button.
        group.check(
            when (AppUtil.currentLocale) {
                AppUtil.taiwanLocale -> R.id.language_select_taiwan_RadioButton
                AppUtil.hongKongLocale -> R.id.language_select_hongkong_RadioButton
                else -> R.id.language_select_simplified_RadioButton
            }
        )
        // The listener is attached after the initial check, so presetting the button does not save
        // a value or close the screen.
        group.setOnCheckedChangeListener { _, checkedId ->
            val value = when (checkedId) {
                // An unknown checked id falls back to 0, the same value as the simplified button.
                R.id.language_select_taiwan_RadioButton -> 1
                R.id.language_select_hongkong_RadioButton -> 2
                else -> 0
            }
            val prefs = PreferenceEditor.getInstance()
            prefs.editor.putInt("CurrentLanguage", value)
            // The value is saved before getAppLocale runs, because that call reads the stored
            // choice back.
            prefs.save()
            val locale = AppUtil.getAppLocale()
            AppUtil.currentLocale = locale
            AppUtil.updateAppLocale(this, locale)
            // Without a home activity, the new locale is only applied here and the screen closes.
            homeActivity?.let { restartHomeTab(it) }
            finish()
        }
    }
}
