/*
 * Implements the app's settings screen. onCreate binds every row, switch and theme option to a
 * field and registers this activity as the click listener for most of them. onClick then routes
 * each tap by comparing the tapped view with those fields. Switch flags are read from and written
 * to the shared preference store. Visibility that depends on login state, locale, upgrade state
 * and the current theme is recomputed in refreshSettingViews, which runs at creation and on every
 * resume. Two main-thread subscriber methods react to account-change and upgrade red-dot events.
 */
package com.pelnetec.talnenia.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.bridge.CallbackAdapter
import app.callbacks.MultiLambda
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.DotView
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.DeviceManagerActivity
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import com.pelnetec.talnenia.ui.user.DeleteAccountActivity
import com.pelnetec.talnenia.ui.user.LanguageSelectActivity
import com.pelnetec.talnenia.ui.user.notification.NotificationSettingActivity
import com.pelnetec.talnenia.ui.widgets.SlideSwitch
import app.constants.ThemeMode
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import app.tts4.TtsConfig
import app.diagnostics2.DiagnosticsController
import app.diagnostics2.SettingContentLambda
import app.event.FlagWrapper
import events.UpgradeRedDotChangeEvent
import java.io.File
import java.util.Arrays
import java.util.Locale
import app.utils.AppUtils
import app.utils.restartHomeTab
import app.utils.homeActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.PreferenceEditor
import app.image.SdkConfig
import app.prefs.PreferenceEditor as ValueDispatcher
import tasks.DelayedAction
import theme.StyleCache
import app.update.ApkUpdater
import app.tts4.ErrorReporter2
import com.pelnetec.talnenia.constants.APPDistributionChannel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import ui.toast.ToastUtils
import launchtasks.UpgradeState
import app.util9.AppUtil
import app.util9.BookPaths

/**
 * All view fields are lateinit and are assigned only in onCreate, so onClick, refreshSettingViews
 * and updateThemeChecks depend on onCreate having bound them first.
 */
class SettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Account security row, shown only while a session is logged in (see refreshSettingViews).
     */
    lateinit var securityLayout: LinearLayout

    lateinit var aboutLayout: GroupImageTextLayout
    lateinit var faithAnnouncementLayout: GroupImageTextLayout
    lateinit var logoutButton: Button

    // 主题切换
    lateinit var fitSystemThemeLayout: LinearLayout
    lateinit var lightThemeLayout: LinearLayout
    lateinit var nightThemeLayout: LinearLayout
    /**
     * Exactly one of these three check images is set selected to mark the active theme, by
     * updateThemeChecks.
     */
    lateinit var fitSystemCheckImageView: ImageView
    lateinit var nightCheckImageView: ImageView
    lateinit var lightCheckImageView: ImageView
    /**
     * Mirrors the "IsLockScreen" preference, which reads as false when the key is absent.
     */
    lateinit var notLockScreenSwitch: SlideSwitch

    lateinit var versionTextView: TextView
    /**
     * Mirrors the "IsShowPage" preference, which reads as false when the key is absent.
     */
    lateinit var showPageNumberSwitch: SlideSwitch

    lateinit var clearCacheLayout: GroupImageTextLayout
    lateinit var checkUpdateLayout: GroupImageTextLayout
    lateinit var languageLayout: GroupImageTextLayout
    lateinit var deviceManagerLayout: GroupImageTextLayout
    /**
     * Visible exactly when UpgradeState.hasUpgradeDot() is true; kept current by
     * refreshSettingViews and the red-dot event.
     */
    lateinit var checkUpgradeFlagDotView: DotView
    lateinit var selectLanguageTextView: TextView
    lateinit var notificationSettingLayout: GroupImageTextLayout
    /**
     * Its background and text colour follow the system's light or dark mode, not the chosen theme.
     */
    lateinit var fitSystemThemeTextView: TextView
    /**
     * Set to GONE in onCreate and not made visible anywhere in this class.
     */
    lateinit var deleteAccountLayout: RelativeLayout

    /**
     * Shown only when TtsConfig.DEBUG is false.
     */
    lateinit var speedUpLayout: LinearLayout

    companion object {
        @JvmField
        val DEFAULT_FLAG: Int = 0
    }

    /**
     * Matches the tapped view by identity (===) against the bound fields. The first matching
     * branch wins, and a view matching none of them does nothing.
     */
    override fun onClick(v: View) {
        if (v === aboutLayout) {
            val intent: Intent = Intent(this@SettingActivity, AboutActivity::class.java)
            startActivity(intent)
        } else if (v === deleteAccountLayout) {
            // A signed-out user is sent to login first; the delete screen opens once login succeeds.
            if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
                SSOLoginActivity.startLogin(this) { startActivity(Intent(this, DeleteAccountActivity::class.java)) }
                return
            }
            val intent: Intent = Intent(this@SettingActivity, DeleteAccountActivity::class.java)
            startActivity(intent)
        } else if (v === deleteAccountLayout) {
            if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
                SSOLoginActivity.startLogin(this) { startActivity(Intent(this, DeleteAccountActivity::class.java)) }
                return
            }
            val intent: Intent = Intent(this@SettingActivity, DeleteAccountActivity::class.java)
            startActivity(intent)
        } else if (v === clearCacheLayout) {
            // Empties the pictures directory. listFiles returns null for a missing or unreadable
            // directory, and that case is skipped along with an empty one.
            val picDir: File = File(BookPaths.getPicturesDirectory(null))
            val fs: Array<File>? = picDir.listFiles()
            if (fs != null && fs.size != 0) {
                // Orders files newest first by lastModified, so a file stamped 200 comes before
                // one stamped 100; every file is then deleted in that order.
                Arrays.sort(fs, Comparator { f1: File?, f2: File? ->
                    f2!!.lastModified().compareTo(f1!!.lastModified())
                })
                var i = 0
                while (i < fs.size) {
                    // File.delete removes only files and empty directories, so a non-empty
                    // subdirectory stays in place.
                    fs[i].delete()
                    i++
                }
            }
        } else if (v === languageLayout) {
            val intent = Intent(this@SettingActivity, LanguageSelectActivity::class.java)
            startActivity(intent)
        } else if (v === logoutButton) {
            // The current owner is captured when the dialog is built and handed, with this
            // activity, to the confirm callback.
            val account = SdkInitializer.requireSdk().account.currentOwner()
            val opt = d_2.createDefaultOptions(this)
            opt.setMessage(R.string.confirm_logout_question)
            opt.setCancelText(R.string.label_cancel)
            opt.setConfirmText(R.string.confirm_logout)
            opt.onConfirmListener = CallbackAdapter(3, MultiLambda(17, this, account))
            opt.show()
        } else if (v === checkUpdateLayout) {
            // The check runs as a coroutine in the updater's own scope; a null result from
            // checkLatestVersion shows nothing.
            val updater = ApkUpdater(this)
            // A manual check: a failure is shown and reported here, not rethrown.
            updater.scope.launch {
                try {
                    SdkInitializer.requireSdk().upgradeApi.checkLatestVersion(APPDistributionChannel.ANDROID)
                        ?.let { updater.showUpgradeIfNeeded(it, true) }
                } catch (cce: CancellationException) {
                    // Rethrowing keeps coroutine cancellation working, instead of reporting it as
                    // a failed version check.
                    throw cce
                } catch (exception: Exception) {
                    ToastUtils.showLongToast(R.string.check_new_version_failed)
                    ErrorReporter2.reportError(exception)
                }
            }

        } else if (v === fitSystemThemeLayout) {
            // All three theme rows go through applyTheme, which does nothing when the chosen mode
            // is already active.
            applyTheme(ThemeMode.FIT_SYSTEM)
        } else if (v === nightThemeLayout) {
            applyTheme(ThemeMode.DARK)
        } else if (v === lightThemeLayout) {
            applyTheme(ThemeMode.LIGHT)
        } else if (v === notificationSettingLayout) {
            startActivity(Intent(this@SettingActivity, NotificationSettingActivity::class.java))
        } else if (v === deviceManagerLayout) {
            startActivity(Intent(this@SettingActivity, DeviceManagerActivity::class.java))
        }else if (v === securityLayout){
            startActivity(Intent(this@SettingActivity, AccountSecurityActivity::class.java))
        }else if (v === speedUpLayout){
            startActivity(Intent(this@SettingActivity,InternetSpeedUpActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, the method returns before setContentView, so no view field is
        // assigned.
        if (redirectIfRestricted()) {
            return
        } else {
            setContentView(R.layout.activity_setting_layout)
            notLockScreenSwitch =
                findViewById(R.id.setting_not_lock_screen_Switch)
            versionTextView =
                findViewById(R.id.setting_app_version_TextView)
            val night_mode_SlideSwitch: SlideSwitch =
                findViewById(R.id.setting_change_theme_Switch)
            showPageNumberSwitch =
                findViewById(R.id.setting_show_page_Switch)
            aboutLayout = findViewById(R.id.setting_about_layout)
            faithAnnouncementLayout = findViewById(R.id.setting_faith_announcement_Layout)
            securityLayout = findViewById(R.id.setting_account_security_Layout)
            clearCacheLayout = findViewById(R.id.setting_clear_cache_Layout)
            checkUpdateLayout = findViewById(R.id.setting_check_upgrade_layout)
            checkUpgradeFlagDotView = findViewById(R.id.setting_check_upgrade_flag_DotView)
            languageLayout = findViewById(R.id.setting_language_setting_Layout)
            selectLanguageTextView = findViewById(R.id.setting_select_language_TexView)
            logoutButton = findViewById(R.id.setting_logout_Button)
            fitSystemThemeLayout = findViewById(R.id.setting_theme_fit_sysytem_container_layout)
            lightThemeLayout = findViewById(R.id.setting_theme_light_container_layout)
            nightThemeLayout = findViewById(R.id.setting_theme_night_container_layout)
            fitSystemCheckImageView = findViewById(R.id.setting_theme_fit_system_check_ImageView)
            lightCheckImageView = findViewById(R.id.setting_theme_light_check_ImageView)
            nightCheckImageView = findViewById(R.id.setting_theme_night_check_ImageView)
            fitSystemThemeTextView = findViewById(R.id.setting_theme_fit_system_TextView)
            notificationSettingLayout =
                findViewById(R.id.setting_notification_setting_layout)
            deviceManagerLayout = findViewById(R.id.setting_device_manager_layout)
            deleteAccountLayout = findViewById(R.id.setting_delete_account_Layout)

            // Shows the version name with a "V" prefix, for example "V1.2.3"; refreshSettingViews
            // writes the same text again.
            versionTextView.text = "V${AppUtil.getVersionName()}"
            PreferenceEditor.entries

            // Each switch starts from its stored flag, with false for a missing key.
            this.notLockScreenSwitch.setState(
                ValueDispatcher.getInstance().sharedPreferences.getBoolean("IsLockScreen", false)
            )
            this.showPageNumberSwitch.setState(
                ValueDispatcher.getInstance().sharedPreferences.getBoolean("IsShowPage", false)
            )

            speedUpLayout = findViewById(R.id.setting_internet_speed_up_Layout)
            deleteAccountLayout.visibility = View.GONE

            notLockScreenSwitch.setState(
                ValueDispatcher.getInstance().sharedPreferences.getBoolean("IsLockScreen", false)
            )
            showPageNumberSwitch.setState(
                ValueDispatcher.getInstance().sharedPreferences.getBoolean("IsShowPage", false)
            )
            // Must run after every field it reads is assigned, including speedUpLayout on the line
            // just above.
            refreshSettingViews()
            this.logoutButton.setOnClickListener(this)
            this.checkUpdateLayout.setOnClickListener(this)
            this.clearCacheLayout.setOnClickListener(this)
            this.aboutLayout.setOnClickListener(this)
            this.deleteAccountLayout.setOnClickListener(this)
            this.faithAnnouncementLayout.setOnClickListener(this)
            this.securityLayout.setOnClickListener(this)

            // Each switch stores its own flag in the app config, as the notification switch does.
            this.notLockScreenSwitch.setSlideListener { status ->
                val config = ValueDispatcher.getInstance()
                config.editor.putBoolean("IsLockScreen", status)
                config.save()
            }

            this.showPageNumberSwitch.setSlideListener { status ->
                val config = ValueDispatcher.getInstance()
                config.editor.putBoolean("IsShowPage", status)
                config.save()
            }

            // The theme rows share the activity's onClick and reach applyTheme from there.
            fitSystemThemeLayout.setOnClickListener(this)
            lightThemeLayout.setOnClickListener(this)
            nightThemeLayout.setOnClickListener(this)

            notificationSettingLayout.setOnClickListener(this)
            deviceManagerLayout.setOnClickListener(this)
            languageLayout.setOnClickListener(this)

            speedUpLayout.setOnClickListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Handler() binds to the main looper here, so DelayedAction(4) runs there about 1000 ms
        // later, after refreshSettingViews below has already run.
        Handler().postDelayed(DelayedAction(4), 1000)
        refreshSettingViews()

        // The diagnostics entry is kept in sync with DiagnosticsController on every resume, so
        // toggling it elsewhere shows up when the user returns.
        val diagnosticsEnabled = DiagnosticsController.isEnabled(this)
        // The entry goes into the parent of the about row; if that row is missing or its parent is
        // not a ViewGroup, nothing is added or removed.
        val standAloneContainer = findViewById<View?>(R.id.setting_about_layout)?.parent as? ViewGroup
        if (standAloneContainer == null) {
            return
        }
        // Looking the entry up by tag keeps repeated resumes from stacking copies: two resumes
        // with diagnostics enabled still leave exactly one entry.
        val existing = standAloneContainer.findViewWithTag<View?>("diagnostics-settings-entry")
        if (diagnosticsEnabled && existing == null) {
            val composeView = ComposeView(this).apply {
                tag = "diagnostics-settings-entry"
                // The composition is disposed when the view tree's lifecycle owner is destroyed,
                // not merely when the view is detached.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    SettingContentLambda(this@SettingActivity).invoke()
                }
            }
            // addView without an index appends the entry after the existing rows.
            standAloneContainer.addView(composeView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        } else if (!diagnosticsEnabled && existing != null) {
            (existing.parent as? ViewGroup)?.removeView(existing)
        }
    }

    /**
     * Recomputes everything that can change while the screen is in the background: version text,
     * login-dependent rows, language label, upgrade dot and theme checks.
     */
    fun refreshSettingViews() {
        versionTextView.text = "V${AppUtil.getVersionName()}"
        checkUpdateLayout.visibility = View.VISIBLE
        speedUpLayout.visibility = if (!TtsConfig.DEBUG) View.VISIBLE else View.GONE
        // Logout and account security are offered only to a logged-in session.
        if (SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            logoutButton.visibility = View.VISIBLE
            securityLayout.visibility = View.VISIBLE
        } else {
            logoutButton.visibility = View.GONE
            securityLayout.visibility = View.GONE
        }

        // Any locale other than the three matched here, including non-Chinese ones, keeps the
        // simplified Chinese label. Matching uses Locale equality, so language and country must
        // both agree.
        var strLanguage: String = "简体中文"
        if (AppUtil.currentLocale == Locale.SIMPLIFIED_CHINESE) {
            strLanguage = "简体中文"
        } else if (AppUtil.currentLocale == AppUtil.taiwanLocale) {
            strLanguage = "繁體中文（臺灣）"
        } else if (AppUtil.currentLocale == AppUtil.hongKongLocale) {
            strLanguage = "繁體中文（香港）"
        }
        selectLanguageTextView.text = strLanguage
        if (UpgradeState.hasUpgradeDot()) {
            checkUpgradeFlagDotView.visibility = View.VISIBLE
        } else {
            checkUpgradeFlagDotView.visibility = View.GONE
        }
        updateThemeChecks()
    }


    /**
     * Applies a theme in this order: clear the cached style, set the SDK theme, persist its int
     * value, restart the home tab and this screen, then refresh the checks.
     */
    fun applyTheme(targetTheme: ThemeMode) {
        val current: ThemeMode = SdkInitializer.requireSdk().settings.theme as ThemeMode
        if (current === targetTheme) {
            return
        }

        TtsConfig.enabled = true
        // Locks on the StyleCache class object, the same monitor used by any other block
        // synchronized on StyleCache::class.java.
        synchronized(StyleCache::class.java) {
            StyleCache.current = null
        }

        val qh = SdkInitializer.requireSdk().settings
        qh.theme = targetTheme
        // apply() commits the "theme_style" value to memory at once and writes it to disk
        // asynchronously.
        SdkInitializer.requireSdk().config.preferences.prefs.edit().putInt("theme_style", targetTheme.value).apply()

        // Restart Home tab
        homeActivity?.let { restartHomeTab(it) }

        // Restart this Activity
        restartHomeTab(this)

        // Refreshes the check marks from the theme just stored in settings.
        updateThemeChecks()
    }

    fun updateThemeChecks() {
        val theme: ThemeMode = SdkInitializer.requireSdk().settings.theme as ThemeMode
        // Each mode selects its own image and clears the other two, so exactly one check is shown.
        when (theme) {
            ThemeMode.LIGHT -> {
                lightCheckImageView.setSelected(true)
                nightCheckImageView.setSelected(false)
                fitSystemCheckImageView.setSelected(false)
            }
            ThemeMode.DARK -> {
                lightCheckImageView.setSelected(false)
                nightCheckImageView.setSelected(true)
                fitSystemCheckImageView.setSelected(false)
            }
            ThemeMode.FIT_SYSTEM -> {
                lightCheckImageView.setSelected(false)
                nightCheckImageView.setSelected(false)
                fitSystemCheckImageView.setSelected(true)
            }
        }
        // Reads the configuration of the SDK settings context rather than this activity's.
        val sdkContext = SdkInitializer.requireSdk().settings.context
        // Style the follow-system option after the current system light/dark mode.
        val isLightNow: Boolean = (
                sdkContext.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK
                        ) == android.content.res.Configuration.UI_MODE_NIGHT_NO

        fitSystemThemeTextView.setBackgroundResource(
            if (isLightNow) R.drawable.shape_theme_bg_stoke_light else R.drawable.shape_theme_bg_stoke_night
        )
        fitSystemThemeTextView.setTextColor(getColor(if (isLightNow) R.color.black else R.color.white))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnChangeAccountSuccessEvent(event: FlagWrapper) {
        if (event.status) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeRedDotChangeEvent(event: UpgradeRedDotChangeEvent) {
        checkUpgradeFlagDotView.visibility =
            if (UpgradeState.hasUpgradeDot()) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

}
