package com.pelnetec.talnenia.base

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.tts4.SdkInitializer
import app.tts4.SplashAction
import app.tts4.SplashDialogClickListener
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.home.HomeMainActivity

/**
 * The launcher. It shows the logo for at least [SPLASH_DELAY_MS], asks once for agreement to the
 * user agreement and privacy policy, starts the SDK, then opens HomeMainActivity and finishes.
 * It is not a BaseActivity, whose set-up reads the SDK's settings: the SDK starts only here,
 * after the agreement. While the runtime is restricted, RestrictionLifecycleCallbacks replaces
 * it (during super.onCreate) by the restricted screen.
 */
class SplashActivity : AppCompatActivity() {

    /** Set when the splash has been shown long enough. */
    var splashDone = false

    /** Set when start-up work has finished. */
    var initDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        // Launched again from the launcher over a running task: that task comes back as it was.
        val action = if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN)
            SplashAction.FINISH_KEEP_TASK else SplashAction.SHOW_SPLASH
        if (action == SplashAction.FINISH_KEEP_TASK) {
            finish()
            return
        }
        setContentView(ImageView(this).apply {
            setImageResource(R.mipmap.ic_launcher)
            scaleType = ImageView.ScaleType.CENTER
        })
        window.decorView.postDelayed({
            splashDone = true
            if (initDone) goNext(true)
        }, SPLASH_DELAY_MS)
        if (getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)) {
            proceed()
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.lbl_user_agreement_and_privacy_policy)
                .setMessage(R.string.please_first_read_and_agree)
                .setCancelable(false)
                .setPositiveButton(R.string.lbl_agree, SplashDialogClickListener(this, 0))
                .setNegativeButton(R.string.lbl_disagree, SplashDialogClickListener(this, 1))
                .show()
        }
    }

    /** Continues start-up once the user has agreed: records the agreement and starts the SDK. */
    fun proceed() {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply()
        try {
            SdkInitializer.requireSdk()
        } catch (e: UninitializedPropertyAccessException) {
            (application as APP).startSdk()
        }
        initDone = true
        if (splashDone) goNext(true)
    }

    /** Opens the home screen once and closes the splash; without [animate] no transition plays. */
    fun goNext(animate: Boolean) {
        if (isFinishing || isDestroyed) return
        startActivity(Intent(this, HomeMainActivity::class.java))
        finish()
        if (!animate) overridePendingTransition(0, 0)
    }

    companion object {
        private const val SPLASH_DELAY_MS = 1000L
        const val PREFS = "splash"
        const val KEY_AGREED = "privacyAgreed"
    }
}
