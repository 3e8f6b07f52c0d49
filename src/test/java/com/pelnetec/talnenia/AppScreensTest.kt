/*
 * Drives the app's own screens under Robolectric against a local backend, as the program opens
 * them. Each test starts from an agreed first start with the SDK running, points the SDK's
 * settings at a fresh backend and signs out. It then launches screens through AppHost and checks
 * their views, the activities they start, and the dialogs and toasts they show. The SDK is shared
 * by every test in the JVM, so setup writes to its own stores and not only to this test's
 * Application. Teardown stops the backend and clears the static restricted flag that one test
 * sets.
 */
package com.pelnetec.talnenia

import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import app.vault.TokenStore
import app.tts4.SdkInitializer
import android.app.ActivityManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.integrity.AppStartupState
import app.update.ApkDownloadProgressDialog
import app.update.ApkUpdater
import app.util9.AppUtil
import backend.LocalBackend
import backend.StoreData
import com.pelnetec.talnenia.base.RuntimeRestrictedActivity
import com.pelnetec.talnenia.diagnostics.DiagnosticsActivity
import com.pelnetec.talnenia.tools.test.LabPageActivity
import com.pelnetec.talnenia.ui.AboutActivity
import com.pelnetec.talnenia.ui.CommWebViewActivity
import com.pelnetec.talnenia.ui.DevelopConfigActivity
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import com.pelnetec.talnenia.ui.SettingActivity
import java.io.File
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The app's own screens (settings, about, lab, web page, speed-up, diagnostics, restricted) as the program opens them. */
@RunWith(RobolectricTestRunner::class)
class AppScreensTest {

    /**
     * A new backend for each test, started in start() and stopped in stop(); the update test edits
     * its store to decide what the check and the download see.
     */
    private lateinit var backend: LocalBackend

    @Before
    fun start() {
        // Must run first: it starts the SDK whose stores useBackend and signOut read through
        // sdkStores.
        AppHost.agreed()
        backend = AppHost.backend()
        useBackend()
        // A previous test may have left a session in the shared SDK stores, so each test begins
        // signed out.
        signOut()
    }

    @After
    fun stop() {
        backend.stop()
        // restricted is static (read with a null receiver), so a value set by
        // AppStartupState.restrict would outlive this test; without this reset, later launches
        // would be sent to the restricted notice, as the last test shows.
        val restricted = AppStartupState::class.java.getDeclaredField("restricted")
        restricted.isAccessible = true
        restricted.setBoolean(null, false)
    }

    /**
     * Takes the next recorded activity start off the shadow's queue, so each call consumes one; it
     * returns null when no start is queued.
     */
    private fun nextStarted(activity: android.app.Activity): String? =
        shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * Of the SDK's userSettings, only the first member (settings) and the third (tokens) are used
     * here.
     */
    private fun sdkStores(): Pair<PublicationProfileStore, TokenStore> =
        SdkInitializer.requireSdk().config.userSettings.let { it.first as PublicationProfileStore to it.third as TokenStore }

    /**
     * The SDK is made once per JVM, on the first test's Application, and keeps its own stores: what the host stores
     * on this test's Application (the backend's address, the session) goes to them too. Each test signs in as a user
     * of its own (none here).
     */
    private fun useBackend() = AppHost.pointAt(sdkStores().first, backend)

    private fun signOut() {
        // Empties the SDK's token store and blanks user_info, the two things AppHost.signIn
        // writes.
        sdkStores().second.clear()
        sdkStores().first.setString("user_info", "")
    }

    @Test
    fun settingsRowsOpenAboutAndSpeedUpScreens() {
        // launch runs setup() and then idles the main looper for two seconds, so the screen's
        // first work has finished before the checks.
        val settings = AppHost.launch(SettingActivity::class.java).get()
        assertTrue(settings.versionTextView.text.startsWith("V"))
        assertEquals(AppHost.app.getString(R.string.lbl_about), settings.aboutLayout.text.toString())
        settings.aboutLayout.performClick()
        assertEquals(AboutActivity::class.java.name, nextStarted(settings))
        settings.speedUpLayout.performClick()
        assertEquals(InternetSpeedUpActivity::class.java.name, nextStarted(settings))
    }

    @Test
    fun aboutShowsVersionAndOpensLabPageAfterSevenVersionAndThreeLogoTaps() {
        val about = AppHost.launch(AboutActivity::class.java, Intent(AppHost.app, AboutActivity::class.java)).get()
        assertTrue(about.versionTextView.text.matches(Regex("V.+")))
        val logo = about.findViewById<com.ralterix.lib.widget.group.GroupImageTextLayout>(R.id.about_logo_Layout)
        assertEquals(about.getString(R.string.app_name), logo.text.toString())
        logo.performClick() // before the version taps: ignored
        // Nine taps but a count of seven: the version count stops at seven.
        repeat(9) { about.versionTextView.performClick() }
        assertEquals(7, about.versionClickCount)
        // After seven version taps, the third logo tap opens the lab page and resets both counters
        // to zero; two taps start nothing.
        repeat(2) { logo.performClick() }
        assertNull(nextStarted(about))
        logo.performClick()
        assertEquals(LabPageActivity::class.java.name, nextStarted(about))
        assertEquals(0, about.versionClickCount)
        assertEquals(0, about.logoClickCount)
    }

    @Test
    fun labPageShowsItsSwitches() {
        val lab = AppHost.launch(LabPageActivity::class.java).get()
        assertEquals(View.VISIBLE, lab.findViewById<View>(R.id.lab_page_show_diagnostics_Switch).visibility)
        // The test-config switch is enabled exactly when the view model reports a non-production
        // environment.
        assertTrue(lab.useTestCftConfigSwitch.isEnabled == lab.viewModel.isNonProdEnvironment())
    }

    @Test
    fun webPageShowsTheCallersTitleAndBlocksAnUntrustedHost() {
        val intent = Intent(AppHost.app, CommWebViewActivity::class.java)
            .putExtra("url", "https://untrusted.example.org/page").putExtra("titleName", "Help")
        // The host is untrusted, so the page shows the caller's title and the failure text, hides
        // the web view and never loads the url.
        val page = AppHost.launch(CommWebViewActivity::class.java, intent).get()
        assertEquals("Help", page.titleName)
        assertEquals(View.VISIBLE, page.topTitleLayout.visibility)
        assertEquals(View.VISIBLE, page.emptyLayout.visibility)
        assertEquals(View.GONE, page.webView.visibility)
        assertEquals(AppHost.app.getString(R.string.loading_failure_try_again), page.emptyLayout.text.toString())
        assertNull(shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun developConfigShowsEnvironmentAndStoresSleepTime() {
        val screen = AppHost.launch(DevelopConfigActivity::class.java).get()
        // The environment label may be empty as well as Debug or Release.
        assertTrue(screen.apiEnvironmentTextView.text.toString() in listOf("Debug", "Release", ""))
        screen.sleepTimeEditText.setText("250")
        // sleepTime is static and follows the field as it changes; empty text gives 0.
        assertEquals(250L, DevelopConfigActivity.sleepTime)
        screen.sleepTimeEditText.setText("")
        assertEquals(0L, DevelopConfigActivity.sleepTime)
    }

    @Test
    fun developConfigSleepTimeTooLargeForALongDoesNotCloseTheScreen() {
        val screen = AppHost.launch(DevelopConfigActivity::class.java).get()
        screen.sleepTimeEditText.setText("250")
        // Twenty digits, which the number field lets through but a Long cannot hold.
        screen.sleepTimeEditText.setText("99999999999999999999")
        // An overflowing entry leaves the screen open and the text as typed, and sleepTime falls
        // back to 0 rather than keeping 250.
        assertFalse(screen.isFinishing)
        assertEquals("99999999999999999999", screen.sleepTimeEditText.text.toString())
        assertEquals(0L, DevelopConfigActivity.sleepTime)
    }

    @Test
    fun speedUpScreenWithNoServersShowsTheEmptyTip() {
        val screen = AppHost.launch(InternetSpeedUpActivity::class.java).get()
        // With no servers the adapter still reports one item, together with a visible empty
        // layout.
        assertEquals(1, screen.serverAdapter.itemCount)
        assertEquals(View.VISIBLE, screen.emptyLayout.visibility)
        assertEquals(AppHost.app.getString(R.string.message_add_speed_up_service_tip),
            screen.findViewById<TextView>(R.id.speed_up_empty_TextView).text.toString())
    }

    @Test
    fun diagnosticsExportZipsTheSessionShards() {
        val screen = AppHost.launch(DiagnosticsActivity::class.java).get()
        assertEquals(R.string.diagnostics_intro, screen.introText.value)
        // startExport takes the message for success and an exporter; its work finishes off the
        // main thread, hence the idle before reading exportResult.
        screen.startExport(R.string.diagnostics_ready, screen.createExporter())
        AppHost.idle(2)
        val zip: File = screen.exportResult.value!!
        assertTrue(zip.exists())
        // Opening the file with ZipFile checks that it is a readable archive.
        ZipFile(zip).use { }
        assertEquals(R.string.diagnostics_ready, screen.introText.value)
        // An exporter that throws sets the failure message instead of a result.
        screen.startExport(R.string.diagnostics_ready) { throw IllegalStateException("disk full") }
        AppHost.idle(2)
        assertEquals(R.string.diagnostics_failed, screen.introText.value)
    }

    @Test
    fun updateDownloadsTheNewerVersionWithProgressAndHandsItToTheInstaller() {
        // A 300,000-byte pattern, so the byte comparison at the end catches a wrong or truncated
        // file.
        val apk = ByteArray(300_000) { (it % 251).toByte() }
        backend.store.appFiles["apk-next"] = apk
        // A version code one above the installed one makes this release count as newer.
        backend.store.appRelease = StoreData.AppRelease(AppUtil.getVersionCode() + 1, "9.0", "Faster pages", 0, "apk-next")
        val settings = AppHost.launch(SettingActivity::class.java).get()
        // Android lists the app's own task, with this screen on top.
        shadowOf(settings.getSystemService(ActivityManager::class.java))
            .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = settings.componentName }))
        // accept taps "check update", lets the check finish, confirms the update dialog, and idles
        // again.
        val accept = { settings.checkUpdateLayout.performClick(); AppHost.idle(); ApkUpdater.updateDialog!!.okButton.performClick(); AppHost.idle() }
        // Reads the bytes behind the URI given to the last started activity, through the app's
        // content resolver.
        val installed = { shadowOf(AppHost.app).nextStartedActivity.data!!.let { uri -> AppHost.app.contentResolver.openInputStream(uri)!!.use { it.readBytes() } } }
        accept()
        // Robolectric does not run the download service that the update started; startServices
        // hands the queued intent to it.
        AppHost.startServices()
        AppHost.idle(3)
        val progress = ShadowDialog.getLatestDialog() as ApkDownloadProgressDialog
        // The download reached 100 and the progress dialog was closed afterwards.
        assertEquals(100, progress.progressBar.progress)
        assertFalse(progress.isShowing)
        val installer = shadowOf(AppHost.app).peekNextStartedActivity()
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("com.pelnetec.talnenia.fileprovider", installer.data!!.authority)
        // The installer needs the read grant to open the FileProvider URI.
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk, installed())

        // A newer release published later in the session: its own file is downloaded and handed on.
        val newer = ByteArray(200_000) { (it % 13).toByte() }
        backend.store.appFiles["apk-newer"] = newer
        // Two above the installed code, with a file of its own, so the second download must fetch
        // apk-newer rather than reuse apk-next.
        backend.store.appRelease = StoreData.AppRelease(AppUtil.getVersionCode() + 2, "9.1", "Notes", 0, "apk-newer")
        accept()
        AppHost.startServices()
        AppHost.idle(3)
        assertArrayEquals(newer, installed())

        // The file is gone once its address is handed out: the progress closes and the failure is shown.
        accept()
        // Cleared after accept, so the address has already been handed out when the download asks
        // for the file.
        backend.store.appFiles.clear()
        AppHost.startServices()
        AppHost.idle(3)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(AppHost.app.getString(R.string.download_error), ShadowToast.getTextOfLatestToast())

        // The stand-in no longer holds the file: no download starts, the failure is shown.
        accept()
        // With no file held, the check itself fails and no download service start is queued.
        assertEquals(AppHost.app.getString(R.string.check_new_version_failed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(AppHost.app).nextStartedService)
    }

    @Test
    fun diagnosticsSwitchStartsTheLogAndTheExportHoldsTheScreensUsed() {
        val lab = AppHost.launch(LabPageActivity::class.java).get()
        lab.findViewById<View>(R.id.lab_page_show_diagnostics_Switch).performClick()
        // Lets the switch's work start the log before screens are opened.
        settle()
        AppHost.launch(AboutActivity::class.java)
        AppHost.launch(SettingActivity::class.java)
        settle()
        fun export(): String {
            val screen = AppHost.launch(DiagnosticsActivity::class.java).get()
            screen.startExport(R.string.diagnostics_ready, screen.createExporter())
            AppHost.idle(2)
            // All entries' contents are joined, so the checks do not depend on which shard holds
            // an event.
            return ZipFile(screen.exportResult.value!!).use { zip ->
                zip.entries().toList().joinToString("\n") { zip.getInputStream(it).readBytes().toString(Charsets.UTF_8) }
            }
        }
        val log = export()
        assertTrue(log, log.contains("\"evt\":\"app.route.changed\""))
        assertTrue(log, log.contains("About"))
        assertTrue(log, log.contains("Setting"))
        // Switching off erases the log and stops the route tracking: a screen used then is not followed.
        lab.findViewById<View>(R.id.lab_page_show_diagnostics_Switch).performClick()
        settle()
        // Taken after switching off; the same route after opening the speed-up screen shows that
        // tracking stopped.
        val route = app.diagnostics2.DiagnosticsController.tracker!!.lastRoute!!.route
        AppHost.launch(InternetSpeedUpActivity::class.java)
        settle()
        assertEquals(route, app.diagnostics2.DiagnosticsController.tracker!!.lastRoute!!.route)
        // An empty string: no entry has any content once the log is erased.
        assertEquals("", export())
    }

    /** Lets the diagnostics thread and the log writer run while the app's clock moves on (the writer flushes each second). */
    private fun settle() {
        // Each round idles for one real second and moves the looper's clock on by one second, so a
        // writer that flushes each second gets three chances.
        repeat(3) {
            AppHost.idle(1)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        }
    }

    @Test
    fun restrictedRuntimeSendsScreensToTheRestrictedNotice() {
        // Sets the static flag that stop() clears.
        AppStartupState.restrict("test")
        val about = AppHost.launch(AboutActivity::class.java).get()
        val next = shadowOf(about).nextStartedActivity
        assertEquals(RuntimeRestrictedActivity::class.java.name, next.component!!.className)
        // The restricted check forwards About to the notice and finishes it.
        assertTrue(about.isFinishing)
        // The notice is launched with the very intent that About started.
        val notice = AppHost.launch(RuntimeRestrictedActivity::class.java, next).get()
        val text = notice.findViewById<View>(android.R.id.content) as android.view.ViewGroup
        // The notice's message is the first child of the content view.
        assertEquals(AppHost.app.getString(R.string.runtime_restricted_message), (text.getChildAt(0) as TextView).text.toString())
    }
}
