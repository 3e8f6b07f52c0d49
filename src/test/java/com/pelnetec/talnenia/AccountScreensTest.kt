/*
 * Drives the account screens under Robolectric against a LocalBackend taken in setUp, after
 * AppHost.agreed has run. tearDown clears the signed-in user from MineFragment's static, the SDK's
 * token store and its stored profile, then stops the backend. Tests start screens through AppHost,
 * tap views by id, and check the results in several ways: the intents queued on the activity
 * shadow, the last toast or dialog, texts found in the view tree or in Compose semantics nodes,
 * and the backend's account records. signIn and profile must run before the screen under test is
 * started, because the screens take the session and the stored profile from the stores as they
 * open.
 */
package com.pelnetec.talnenia

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiHolder
import app.booknote.MineFragment
import app.countrycode.CountryCodeViewHolder
import app.entity.UserProfile
import app.qrlogin.Scanning
import app.tts4.AccountTokenStore
import app.entity.LoginHistoryEntity
import app.tts4.SdkInitializer
import app.vault.TokenStore
import backend.LocalBackend
import com.pelnetec.talnenia.tools.zxing.activity.CaptureActivity
import com.pelnetec.talnenia.ui.AccountSecurityActivity
import com.pelnetec.talnenia.ui.EditAccountActivity
import com.pelnetec.talnenia.ui.EditNameActivity
import com.pelnetec.talnenia.ui.SecurityVerifyActivity
import com.pelnetec.talnenia.ui.SetPasswordActivity
import com.pelnetec.talnenia.ui.account.BindPhoneOrEmailActivity
import com.pelnetec.talnenia.ui.account.DeviceManagerActivity
import com.pelnetec.talnenia.ui.account.LoginActivity
import com.pelnetec.talnenia.ui.account.ResetPasswordActivity
import com.pelnetec.talnenia.ui.account.ResetResultActivity
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.account.ShowDeviceDisableDialogActivity
import com.pelnetec.talnenia.ui.account.UserInfoActivity
import com.pelnetec.talnenia.ui.account.ViewAvatarActivity
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import com.pelnetec.talnenia.ui.account.register.CountryCodeChooseActivity
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import com.pelnetec.talnenia.ui.user.DeleteAccountActivity
import com.pelnetec.talnenia.ui.user.DeleteAccountResultActivity
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity
import com.ralterix.lib.image.multiple.ImageChooseActivity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import home.HomeTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The account screens (sign-in, registration, account security, profile), started as the app starts them.
 * Login and registration need a request-signing key the code does not hold: their tests stop at the checks
 * the screens make before any request.
 */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {

    /**
     * A new backend is taken for each test. Tests read and change its accounts directly to set up
     * data and to check what the screens sent. Some tests stop it to make requests fail.
     */
    private lateinit var backend: LocalBackend

    @Before
    fun setUp() {
        AppHost.agreed()
        backend = AppHost.backend()
    }

    @After
    fun tearDown() {
        // The SDK and its stores outlive a single test, so the session and the stored profile are
        // cleared here. Without this, a later test that never signs in would still find u1's
        // tokens and profile.
        MineFragment.currentUser = null
        sdkStores().second.clear()
        sdkStores().first.setString("user_info", "")
        backend.stop()
    }

    /**
     * Passes the intent on as given, null by default, and returns the created activity from
     * AppHost's launch.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T = AppHost.launch(type, intent).get()

    /** A screen that closes itself in onCreate: Android never shows it, so it is only created. */
    private fun <T : Activity> created(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(AppHost.app, type)).create().get()

    private fun intent(type: Class<*>) = Intent(AppHost.app, type)

    /** The screen [from] has started (startActivity or startActivityForResult). */
    private fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity ?: error("nothing started")

    /**
     * When the id is missing, findViewById returns null and the test fails with an exception,
     * because its result is used as a non-null TextView.
     */
    private fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    private fun click(activity: Activity, id: Int) {
        // Every click is followed by AppHost.idle(1), and the checks after a click rely on that
        // idle having run.
        activity.findViewById<View>(id).performClick()
        AppHost.idle(1)
    }

    /** Whether a shown TextView under [root] reads [text] (what the user sees, wherever the form put it). */
    private fun shows(root: View, text: String): Boolean = when {
        // A hidden view hides its whole subtree, so that branch is not searched. isShown also
        // requires the view to be attached and every ancestor to be visible.
        !root.isShown -> false
        root is TextView && root.text.toString() == text -> true
        // Searches depth-first and stops at the first match. Error text placed in a child of an
        // error row therefore counts only while that row is visible.
        root is ViewGroup -> (0 until root.childCount).any { shows(root.getChildAt(it), text) }
        else -> false
    }

    /**
     * Compares against the string resolved through the activity, so the check follows the screen's
     * own configuration and locale.
     */
    private fun shows(activity: Activity, resId: Int) = shows(activity.window.decorView, activity.getString(resId))

    /**
     * Unlike shows, this collects the text of hidden views too, in child order. It is used for
     * toasts and progress dialogs, whose views may not count as shown.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The text of the last toast, plain or with the app's own toast view. */
    private fun lastToast(): String? {
        // Returns null when no toast was shown during this test.
        val toast = ShadowToast.getLatestToast() ?: return null
        // A toast built only from a custom view has no text of its own. When that text is null or
        // empty, the first non-empty text inside the toast's view is used instead.
        ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }?.let { return it }
        @Suppress("DEPRECATION")
        return texts(toast.view).firstOrNull { it.isNotEmpty() }
    }

    /**
     * The SDK is made once per JVM, on the first test's Application (a process of its own in the real app): what
     * the host stores on this test's Application also goes to the SDK's own stores.
     */
    private fun sdkStores(): Pair<PublicationProfileStore, TokenStore> =
        SdkInitializer.requireSdk().config.userSettings.let { it.first as PublicationProfileStore to it.third as TokenStore }

    /** A signed-in user ([AppHost.signIn]), known to the SDK as well. */
    private fun signIn() {
        AppHost.signIn(backend)
        // Screens on the SDK side read the SDK's stores, not the host's, so the session
        // AppHost.signIn wrote for the host is copied over in the next steps.
        val (settings, tokens) = sdkStores()
        AppHost.pointAt(settings, backend)
        // Copies the profile JSON the host stored, or an empty string when none was stored.
        settings.setString("user_info", hostSettings().getString("user_info", ""))
        // The !! fails the test right here if AppHost.signIn left no tokens. A broken sign-in then
        // shows up at once, not later as a screen closing for lack of a session.
        tokens.write(AccountTokenStore(AppHost.app).read()!!)
    }

    /**
     * Built anew on each call over the host's sdk_settings preferences, the same file that signIn
     * reads the user JSON from.
     */
    private fun hostSettings() = PublicationProfileStore(AppHost.app.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE))

    /** The signed-in user's stored profile (what the login or the profile refresh stores). */
    private fun profile(nickname: String? = null, email: String? = null, phone: String? = null): UserProfile {
        // The user is always u1, the account the tests look up as backend.accounts.profile("u1").
        val user = UserProfile(userId = "u1", name = "Tester", nickname = nickname, email = email, phone = phone)
        val json = ApiHolder.json.encodeToString(UserProfile.serializer(), user)
        // Written to both stores, because host screens and SDK-side code each read their own.
        hostSettings().setString("user_info", json)
        sdkStores().first.setString("user_info", json)
        return user
    }

    @Test
    fun countryCodeChosenOnLoginComesBackToTheLoginForm() {
        val login = start(LoginActivity::class.java, intent(LoginActivity::class.java).putExtra("accountType", 1))
        click(login, R.id.login_country_code_TextView)
        // The login waits for a result, so the chooser's intent is taken from the for-result
        // queue. That entry's request is needed later to deliver the answer.
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(CountryCodeChooseActivity::class.java.name, request.intent.component?.className)

        // Robolectric only records the start, so the chooser is started here by hand with the
        // login's own intent.
        val chooser = start(CountryCodeChooseActivity::class.java, request.intent)
        val list = chooser.findViewById<RecyclerView>(R.id.country_RecyclerView)
        assertTrue(list.adapter!!.itemCount > 10)
        // Only laid-out rows exist as child views. Any row whose holder is not a
        // CountryCodeViewHolder is skipped, and the first country row is used.
        val row = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<CountryCodeViewHolder>().first()
        row.itemView.performClick()
        val code = row.numberTextView.text.toString()
        assertTrue(code, code.startsWith("+"))
        // The code is not under the letter index at the screen's edge.
        val codeAt = IntArray(2).also { row.numberTextView.getLocationInWindow(it) }
        val indexAt = IntArray(2).also { chooser.findViewById<View>(R.id.country_code_index).getLocationInWindow(it) }
        // The right edge of the code must not pass the left edge of the index. For example, a code
        // at x=900 with width 100 passes against an index at 1000, while a code at x=901 fails.
        assertTrue(codeAt[0] + row.numberTextView.width <= indexAt[0])
        // The row tap sets result 517 and finishes the chooser. The same code and result intent
        // are then handed to the login.
        assertEquals(517, shadowOf(chooser).resultCode)
        assertTrue(chooser.isFinishing)

        // receiveResult delivers the result to the login for its original request, as Android does
        // when the chooser returns.
        shadowOf(login).receiveResult(request.intent, 517, shadowOf(chooser).resultIntent)
        assertEquals(code, text(login, R.id.login_country_code_TextView))
    }

    @Test
    fun deleteAccountResultTellsTheRequestIsTaken() {
        val screen = start(DeleteAccountResultActivity::class.java)
        assertTrue(shows(screen, R.string.lbl_your_request_to_delete_the_account_has_b))
    }

    @Test
    fun resetResultLoginAgainOpensLogin() {
        val screen = start(ResetResultActivity::class.java)
        assertTrue(shows(screen, R.string.password_reseted))
        click(screen, R.id.reset_pwd_result_login_again_Button)
        // started() takes the next queued start off the queue, so each check uses up one start. A
        // second call would see a later start or fail with "nothing started".
        assertEquals(LoginActivity::class.java.name, started(screen).component?.className)
    }

    @Test
    fun deviceDisableDialogShowsTheNoticeAndConfirmCloses() {
        val screen = start(ShowDeviceDisableDialogActivity::class.java)
        // The screen opens its dialog on start, and no other dialog has been shown in this test,
        // so the latest dialog is that one.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(shows(dialog.window!!.decorView, screen.getString(R.string.device_disable_dialog_text)))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle(1)
        // The activity is checked as finishing only after the click and the idle that follows it.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun viewAvatarMoreOpensTheImageChooserAndBackCloses() {
        val screen = start(ViewAvatarActivity::class.java)
        click(screen, R.id.avatar_more_ImageView)
        assertEquals(ImageChooseActivity::class.java.name, started(screen).component?.className)
        // The image chooser was only recorded as started, not run, so the back tap still acts on
        // the avatar screen.
        click(screen, R.id.avatar_back_ImageView)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun editNameShowsTheStoredNicknameAndRefusesABlankOne() {
        signIn()
        // Runs after signIn so that this nickname replaces the profile JSON signIn copied into
        // both stores.
        profile(nickname = "Reader One")
        val screen = start(EditNameActivity::class.java)
        assertEquals("Reader One", text(screen, R.id.edit_name_EditText))
        // Three spaces count as a blank name: the screen refuses it with a toast and stays open.
        screen.findViewById<EditText>(R.id.edit_name_EditText).setText("   ")
        click(screen, R.id.edit_name_confirm_TextView)
        assertEquals(screen.getString(R.string.name_can_not_empty), lastToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun accountSecurityShowsTheBoundContactsAndLeadsToEachFlow() {
        signIn()
        // Only a phone is bound and no email, so the email row offers binding.
        profile(phone = "13812345678")
        val screen = start(AccountSecurityActivity::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.account_security_unbind_email_TextView).visibility)
        val phone = text(screen, R.id.account_security_bind_phone_TextView)
        // The shown phone text differs from the stored number, and the check accepts any non-empty
        // form of it.
        assertTrue(phone, phone.isNotEmpty() && phone != "13812345678")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.setting_delete_account_Layout).visibility)
        assertTrue(shows(screen, R.string.label_change_password))

        // The row the shown "Bind email" words stand in takes the tap.
        (screen.findViewById<View>(R.id.account_security_unbind_email_TextView).parent as View).performClick()
        started(screen).let {
            assertEquals(BindPhoneOrEmailActivity::class.java.name, it.component?.className)
            assertEquals(4, it.getIntExtra("AccountSecurityType", -1))
        }
        // Each row's start is taken off the queue before the next tap, so every check matches the
        // row just tapped.
        click(screen, R.id.account_security_bind_phone_layout)
        started(screen).let {
            assertEquals(SecurityVerifyActivity::class.java.name, it.component?.className)
            assertEquals(3, it.getIntExtra("AccountSecurityType", -1))
        }
        click(screen, R.id.account_security_change_password_layout)
        assertEquals(5, started(screen).getIntExtra("AccountSecurityType", -1))
        click(screen, R.id.setting_delete_account_Layout)
        assertEquals(DeleteAccountActivity::class.java.name, started(screen).component?.className)
    }

    @Test
    fun bindEmailStartedFromAccountSecurityChecksTheAddressFirst() {
        signIn()
        // Type 4 is what AccountSecurityActivity passes for its email row in the test above, so
        // the form opens as bind email.
        val screen = start(BindPhoneOrEmailActivity::class.java, intent(BindPhoneOrEmailActivity::class.java).putExtra("AccountSecurityType", 4))
        assertEquals(screen.getString(R.string.bind_email), text(screen, R.id.register_login_title_TextView))
        click(screen, R.id.register_next_TextView)
        // The empty form is refused on the device, and the message is looked for as shown text
        // wherever the form puts it.
        assertTrue(shows(screen, R.string.please_input_email_address))
        assertFalse(screen.isFinishing)
        // A filled form reaches the stand-in, which refuses a code it never sent: the screen stays.
        screen.findViewById<EditText>(R.id.form_account_EditText).setText("reader@example.com")
        screen.findViewById<EditText>(R.id.form_code_EditText).setText("123456")
        click(screen, R.id.register_next_TextView)
        AppHost.idle(3)
        assertTrue(shows(screen, R.string.invalid_verification_code))
        // The backend keeps an empty string as u1's email while nothing is bound.
        assertEquals("", backend.accounts.profile("u1").email)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun bindEmailWithTheSentCodeIsSaved() {
        signIn()
        val screen = start(BindPhoneOrEmailActivity::class.java, intent(BindPhoneOrEmailActivity::class.java).putExtra("AccountSecurityType", 4))
        screen.findViewById<EditText>(R.id.form_account_EditText).setText("reader@example.com")
        // sendCode returns the code the backend will accept for this address, so the bind request
        // passes its check.
        screen.findViewById<EditText>(R.id.form_code_EditText).setText(backend.accounts.sendCode("reader@example.com"))
        click(screen, R.id.register_next_TextView)
        AppHost.idle(3)
        assertEquals("reader@example.com", backend.accounts.profile("u1").email)
        // The profile is fetched again and a tip names the bound address; closing it leaves the screen.
        assertEquals("reader@example.com", SdkInitializer.requireSdk().config.userSettings.userProfile()?.email)
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(shows(tip.window!!.decorView, "reader@example.com"))
        // Dismissing the tip is what finishes the screen, which is checked after the idle.
        tip.dismiss()
        AppHost.idle(1)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun deleteAccountSendsTheRequestAndShowsItTaken() {
        signIn()
        val screen = start(DeleteAccountActivity::class.java)
        val execute = screen.findViewById<View>(R.id.delete_account_execute_Button)
        assertTrue(execute.isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.delete_account_status_TextView).visibility)
        execute.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Execute only opens a confirmation dialog. The deletion request is sent by the dialog's
        // request row.
        dialog.findViewById<View>(R.id.delete_account_request_TextView).performClick()
        AppHost.idle(3)
        assertTrue(backend.accounts.profile("u1").deleteRequested)
        val status = screen.findViewById<TextView>(R.id.delete_account_status_TextView)
        assertEquals(screen.getString(R.string.delete_account_applied_tip), status.text.toString())
        // A request that was taken leaves the status not clickable. When the request fails, as in
        // the next test, the clickable status is the retry.
        assertTrue(status.isShown && !status.isClickable)
        assertFalse(execute.isEnabled)
    }

    @Test
    fun deleteAccountOffersARetryWhenTheRequestFails() {
        signIn()
        val screen = start(DeleteAccountActivity::class.java)
        // The backend is stopped after the screen has opened, so only the deletion request fails
        // and the screen's start does not.
        backend.stop()
        screen.findViewById<View>(R.id.delete_account_execute_Button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.delete_account_request_TextView).performClick()
        AppHost.idle(3)
        val status = screen.findViewById<TextView>(R.id.delete_account_status_TextView)
        assertEquals(screen.getString(R.string.loading_failure_try_again), status.text.toString())
        assertTrue(status.isShown && status.isClickable)
    }

    @Test
    fun deviceManagerShowsThisAndAnotherDeviceAndRemovesOne() {
        signIn()
        // Registered under the SDK's own device id, this entry is this phone. The screen shows it
        // in its header rather than in the list.
        backend.accounts.addDevice("u1", SdkInitializer.requireSdk().config.userSettings.deviceId(), "This phone")
        backend.accounts.addDevice("u1", "other-device", "Other tablet")
        val screen = start(DeviceManagerActivity::class.java)
        AppHost.idle(3)
        assertEquals("This phone", text(screen, R.id.device_manager_name_TextView))
        val list = screen.findViewById<RecyclerView>(R.id.device_manager_list_RecyclerView)
        // The list has to be measured and laid out before findViewHolderForAdapterPosition returns
        // a bound row.
        layOut(list)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(row).contains("Other tablet"))
        // The time text is formatted with the same FormatUtils call, from the lastUpdateTime the
        // backend stored for the device added last.
        assertTrue(texts(row).contains(app.util9.FormatUtils.formatDateTime(backend.accounts.profile("u1").devices.last().lastUpdateTime)))
        row.findViewById<View>(R.id.item_device_unbind_Button).performClick()
        AppHost.idle(3)
        // The unbind tap removes the other device both on the backend and from the list, and the
        // go-to-app button is enabled afterwards.
        assertEquals(listOf("This phone"), backend.accounts.profile("u1").devices.map { it.deviceName })
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(screen.findViewById<View>(R.id.device_manager_goto_app_button).isEnabled)
    }

    @Test
    fun deviceManagerNeedsASessionAndOffersARetryWhenTheListFails() {
        // Without a session the screen finishes in onCreate, so created() is used instead of
        // start().
        assertTrue(created(DeviceManagerActivity::class.java).isFinishing)
        signIn()
        // Even with a session, this login-device-flow value makes the screen finish in onCreate.
        assertTrue(created(DeviceManagerActivity::class.java, intent(DeviceManagerActivity::class.java).putExtra("login-device-flow", "gone")).isFinishing)

        backend.stop()
        // With the backend stopped, the screen still opens and shows its hint, but its device-list
        // request gets no answer.
        val screen = start(DeviceManagerActivity::class.java)
        assertFalse(screen.isFinishing)
        assertEquals(screen.getString(R.string.device_manager_hint), text(screen, R.id.device_manager_tips_TextView))
        AppHost.idle(5)
        // Without an answer to the device list the screen offers a retry.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shows(dialog.window!!.decorView, screen.getString(R.string.login_device_check_failed)))
        assertFalse(screen.findViewById<View>(R.id.device_manager_goto_app_button).isEnabled)
    }

    @Test
    fun editAccountShowsTheNicknameAndOpensTheNameEditor() {
        signIn()
        profile(nickname = "Reader Two")
        val screen = start(EditAccountActivity::class.java)
        assertEquals("Reader Two", text(screen, R.id.edit_account_name_TextView))
        assertTrue(shows(screen, R.string.lbl_nickname))
        // The row the shown nickname stands in takes the tap.
        (screen.findViewById<View>(R.id.edit_account_name_TextView).parent as View).performClick()
        assertEquals(EditNameActivity::class.java.name, started(screen).component?.className)
    }

    @Test
    fun loginChecksTheAccountBeforeAnyRequest() {
        // The prefilled account is not an email address, so the login's own check rejects it
        // before any request.
        val screen = start(LoginActivity::class.java, intent(LoginActivity::class.java).putExtra("accountType", 2).putExtra("account", "not-an-email"))
        click(screen, R.id.login_login_TextView)
        assertEquals(screen.getString(R.string.invalid_email_number), text(screen, R.id.phone_error_tip_TextView))
        assertTrue(screen.findViewById<View>(R.id.phone_error_tip_TextView).isShown)

        // login_mail_Layout switches between email and phone entry. After one tap the account
        // field is titled for a phone number.
        click(screen, R.id.login_mail_Layout)
        assertEquals(screen.getString(R.string.phone_number), text(screen, R.id.login_account_title_TextView))
        screen.findViewById<EditText>(R.id.login_account_EditText).setText("12")
        click(screen, R.id.login_login_TextView)
        // "12" fails the phone check, so the phone error replaces the email one in the same tip
        // view.
        assertEquals(screen.getString(R.string.invalid_phone_number), text(screen, R.id.phone_error_tip_TextView))

        click(screen, R.id.login_forget_password_TextView)
        // Forgot-password passes on the current mode (fromEmail false while in phone mode) and the
        // typed account.
        started(screen).let {
            assertEquals(ResetPasswordActivity::class.java.name, it.component?.className)
            assertFalse(it.getBooleanExtra("fromEmail", true))
            assertEquals("12", it.getStringExtra("account"))
        }

        // A second tap switches back to email entry before the valid account is typed.
        click(screen, R.id.login_mail_Layout)
        screen.findViewById<EditText>(R.id.login_account_EditText).setText("reader@example.com")
        screen.findViewById<EditText>(R.id.login_password_EditText).setText("secret123")
        click(screen, R.id.login_login_TextView)
        AppHost.idle(3)
        // A valid account passes the checks: the tip goes and the login request runs under its progress dialog.
        assertFalse(screen.findViewById<View>(R.id.phone_error_tip_TextView).isShown)
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(screen.getString(R.string.sso_login_syncing_data) in texts(progress.window!!.decorView))
    }

    @Test
    fun failedLoginSaysSoAndClosesItsProgressDialog() {
        val screen = start(LoginActivity::class.java, intent(LoginActivity::class.java).putExtra("accountType", 2))
        screen.findViewById<EditText>(R.id.login_account_EditText).setText("reader@example.com")
        screen.findViewById<EditText>(R.id.login_password_EditText).setText("secret123")
        click(screen, R.id.login_login_TextView)
        AppHost.idle(3)
        // The login stops at the request-signing key that the code does not hold.
        assertEquals(screen.getString(R.string.login_failed), lastToast())
        // The progress dialog opened for the request is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun passwordEyeShowsThePasswordAgainAfterTheLoginModeSwitch() {
        val screen = start(LoginActivity::class.java, intent(LoginActivity::class.java).putExtra("accountType", 2))
        val password = screen.findViewById<EditText>(R.id.login_password_EditText)
        password.setText("secret123")
        click(screen, R.id.login_password_ImageView)
        // Tapping the eye shows the password by swapping in HideReturnsTransformationMethod.
        assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
        // The switch clears and masks the password; the eye goes back to off with it.
        click(screen, R.id.login_mail_Layout)
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        assertFalse(screen.findViewById<View>(R.id.login_password_ImageView).isSelected)
        password.setText("secret456")
        // After the switch, one tap must show the password again. This holds only because the eye
        // was reset to unselected together with the masking.
        click(screen, R.id.login_password_ImageView)
        assertTrue(password.transformationMethod is HideReturnsTransformationMethod)
    }

    @Test
    fun loginEntryOffersNoGoogleLoginWithoutADirectConnection() {
        val screen = start(LoginEntryActivity::class.java)
        assertFalse(screen.isFinishing)
        // The view model offers no Google login here, yet the entry screen still opens.
        assertFalse(screen.viewModel.googleLoginAvailable)
        // Called directly with an empty Intent; the start it makes must carry ignoreLastUser set
        // to true.
        screen.launchLoginActivity(Intent())
        started(screen).let {
            assertEquals(LoginActivity::class.java.name, it.component?.className)
            assertTrue(it.getBooleanExtra("ignoreLastUser", false))
        }
    }

    @Test
    fun loginEntryShowsASavedAccountAndForgetsItInManageMode() {
        val history = SdkInitializer.requireSdk().core.dbCache.loginHistory
        // One saved email account for u7 goes into the SDK's login history. The positional
        // arguments follow LoginHistoryEntity's constructor order.
        history.upsert(LoginHistoryEntity("u7", 2, "reader@example.com", "Reader", "", "", 1L, 1, "email", "", 1L))
        val screen = start(LoginEntryActivity::class.java)
        AppHost.idle(1)
        val card = screen.viewModel.uiState.value.historyCards.single()
        // The single card built from the history row shows "R" as its detail.
        assertEquals("R", card.displayDetail)
        screen.viewModel.toggleManaging()
        assertTrue(screen.viewModel.uiState.value.isManaging)
        // Removing the last card also ends manage mode and deletes the row from the history table.
        screen.viewModel.removeHistory(card)
        AppHost.idle(1)
        assertTrue(screen.viewModel.uiState.value.historyCards.isEmpty())
        assertFalse(screen.viewModel.uiState.value.isManaging)
        assertTrue(history.listAll().isEmpty())
    }

    @Test
    fun loginEntryContinuesASavedGoogleAccountWithGoogle() {
        val history = SdkInitializer.requireSdk().core.dbCache.loginHistory
        // A saved account that records its last login method alone (no fallback method).
        history.upsert(LoginHistoryEntity("u8", 2, "reader@example.com", "Reader", "", "", 1L, "google", lastActiveTime = 1L))
        // The finally block deletes u8 even when an assertion fails. The history table lives in
        // the SDK's database, which is made once per JVM and would keep the row for later tests.
        try {
            val screen = start(LoginEntryActivity::class.java)
            AppHost.idle(1)
            // Laid out at a phone's size, so that the list shows the loaded card.
            screen.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
            // The card is tapped through its Compose semantics node. pressButton fails if no node,
            // or more than one, carries the label "Reader" with a click action.
            pressButton(screen, "Reader")
            AppHost.idle(1)
            // The Google login is asked for (this build has it off), not the password login.
            assertNull(shadowOf(screen).nextStartedActivity)
            assertEquals(screen.getString(R.string.third_party_login_coming_soon), lastToast())
        } finally {
            history.deleteUser("u8")
        }
    }

    @Test
    fun oldRegisterMarksAWrongAccountAndLeadsToLogin() {
        // This is the RegisterActivity in ui.account, not the one in ui.account.register used by
        // the next test.
        val screen = start(com.pelnetec.talnenia.ui.account.RegisterActivity::class.java)
        screen.findViewById<EditText>(R.id.register_account_EditText).setText("nobody")
        click(screen, R.id.register_register_Button)
        val error = screen.findViewById<View>(R.id.register_account_error_ImageView)
        assertEquals(View.VISIBLE, error.visibility)
        screen.findViewById<EditText>(R.id.register_account_EditText).setText("nobody@example.com")
        // Typing a valid address hides the error mark at once, without another tap on register.
        assertEquals(View.GONE, error.visibility)
        click(screen, R.id.register_login_TextView)
        assertEquals(LoginActivity::class.java.name, started(screen).component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun registerSwitchesBetweenEmailAndPhoneAndAsksForTheCode() {
        val screen = start(com.pelnetec.talnenia.ui.account.register.RegisterActivity::class.java)
        assertEquals(screen.getString(R.string.use_email_register), text(screen, R.id.register_login_title_TextView))
        click(screen, R.id.register_type_change_Layout)
        assertEquals(screen.getString(R.string.use_phone_register), text(screen, R.id.register_login_title_TextView))
        assertEquals(screen.getString(R.string.use_email_register), text(screen, R.id.register_type_change_TextView))
        // Next with no code typed shows the code prompt as a toast and keeps the screen open.
        click(screen, R.id.register_next_TextView)
        assertEquals(screen.getString(R.string.input_verify_code), lastToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun registerEntryHidesThirdPartySignUpWithoutADirectConnection() {
        val screen = start(RegisterEntryActivity::class.java)
        assertFalse(screen.isFinishing)
        // No third-party sign-up type is offered here. openRegisterActivity(false) must then start
        // the register form with authSwitchFromPeer set to true.
        assertTrue(screen.getViewModel().uiState.thirdPartyTypes.isEmpty())
        screen.openRegisterActivity(false)
        started(screen).let {
            assertEquals(com.pelnetec.talnenia.ui.account.register.RegisterActivity::class.java.name, it.component?.className)
            assertTrue(it.getBooleanExtra("authSwitchFromPeer", false))
        }
    }

    @Test
    fun resetPasswordTakesTheAccountFromLoginAndAsksForTheCode() {
        val screen = start(ResetPasswordActivity::class.java, intent(ResetPasswordActivity::class.java).putExtra("fromEmail", true).putExtra("account", "a@example.com"))
        assertEquals(screen.getString(R.string.reset_password), text(screen, R.id.register_login_title_TextView))
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS) // the form fills the account in after 200 ms
        // After that delay the account passed by the login shows in the form.
        assertTrue(shows(screen.window.decorView, "a@example.com"))
        click(screen, R.id.register_next_TextView)
        assertTrue(shows(screen, R.string.input_verify_code))
        assertFalse(screen.isFinishing)
        // A typed code goes to the server's check first, which is signed with a key the code does not hold.
        screen.findViewById<EditText>(R.id.form_code_EditText).setText("123456")
        click(screen, R.id.register_next_TextView)
        AppHost.idle(2)
        assertEquals(screen.getString(R.string.send_failed_please_check), lastToast())
        // The failed check leaves the form on the code step, with no verify token kept.
        assertFalse(screen.binding!!.isPasswordStep)
        assertNull(screen.binding!!.verifyToken)
    }

    @Test
    fun ssoLoginPromptLeadsToPasswordLoginAndClosesOnOutsideTap() {
        val screen = start(SSOLoginActivity::class.java)
        // The prompt's words and buttons show; the other-app button stays hidden (no such app here).
        val prompt = screen.window.decorView
        assertTrue(shows(prompt, screen.getString(R.string.lbl_log_in_to_continue)) && shows(prompt, screen.getString(R.string.lbl_register)))
        // The other-app sign-in label is not shown.
        assertFalse(shows(prompt, screen.getString(R.string.lbl_sso_login)))
        // clickText returns true only when it found the log-in text and tapped it.
        assertTrue(shows(prompt, screen.getString(R.string.lbl_log_in)) && clickText(prompt, screen.getString(R.string.lbl_log_in)))
        AppHost.idle(2)
        assertEquals(LoginActivity::class.java.name, started(screen).component?.className)
        // A tap on the root layout around the prompt finishes the screen.
        click(screen, R.id.sso_root_RelativeLayout)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun securityVerifyForAPasswordChangeOffersBothContacts() {
        signIn()
        // Both the stored profile and MineFragment.currentUser carry the two contacts. tearDown
        // sets currentUser back to null.
        MineFragment.currentUser = profile(email = "a@example.com", phone = "13812345678")
        val screen = start(SecurityVerifyActivity::class.java, intent(SecurityVerifyActivity::class.java).putExtra("AccountSecurityType", 5))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.security_verify_method_layout).visibility)
        assertEquals(screen.getString(R.string.mobile_verify), text(screen, R.id.security_verify_method_TextView))
        click(screen, R.id.security_verify_method_TextView)
        // Mobile verification comes first, and tapping the method text switches to email.
        assertEquals(screen.getString(R.string.email_verify), text(screen, R.id.security_verify_method_TextView))

        MineFragment.currentUser = profile(phone = "13812345678")
        val phoneOnly = start(SecurityVerifyActivity::class.java, intent(SecurityVerifyActivity::class.java).putExtra("AccountSecurityType", 5))
        // With only a phone bound there is nothing to switch to, so the method row is gone.
        assertEquals(View.GONE, phoneOnly.findViewById<View>(R.id.security_verify_method_layout).visibility)
    }

    @Test
    fun setPasswordRefusesDifferentPasswords() {
        signIn()
        val screen = start(SetPasswordActivity::class.java, intent(SetPasswordActivity::class.java).putExtra("resetPasswordVerificationCode", "123456"))
        assertEquals(screen.getString(R.string.label_change_password), text(screen, R.id.register_login_title_TextView))
        val fields = mutableListOf<EditText>()
        // The password fields are not looked up by id. Every EditText under the content layout is
        // collected in layout order, and the shown ones are taken in that order.
        fun collect(v: View) { if (v is EditText) fields += v else if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
        collect(screen.findViewById(R.id.register_content_layout))
        val passwords = fields.filter { it.isShown }
        passwords[0].setText("secret123")
        passwords[1].setText("secret124")
        click(screen, R.id.register_next_TextView)
        assertTrue(shows(screen, R.string.password_not_match))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun userInfoAvatarOpensTheAvatarViewer() {
        signIn()
        val screen = start(UserInfoActivity::class.java)
        click(screen, R.id.user_info_avatar_ImageView)
        assertEquals(ViewAvatarActivity::class.java.name, started(screen).component?.className)
    }

    @Test
    fun qrLoginScansOnceTheCameraIsAllowed() {
        signIn()
        val asking = start(QrLoginActivity::class.java)
        // Without the camera permission, the first screen is not scanning.
        assertFalse(asking.viewModel.state.value == Scanning)
        // The grant is made on the Application, so a screen started after it finds the permission
        // and scans at once.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA)
        val screen = start(QrLoginActivity::class.java)
        assertEquals(Scanning, screen.viewModel.state.value)
    }

    @Test
    fun qrLoginOffersTheSettingsWhenTheUserRefusesTheCamera() {
        signIn()
        val screen = start(QrLoginActivity::class.java)
        // The user answers the system's camera prompt with "Don't allow".
        val asked = shadowOf(screen).lastRequestedPermission
        // The denial is delivered with the request code and permissions the screen itself asked
        // for, as Android passes them back.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        // The screen offers the way on: the app's system settings, where the camera can be allowed.
        val offers = screen.getString(R.string.qr_login_open_settings)
        // The settings offer is Compose text, so it is found among the semantics nodes rather than
        // among views.
        assertTrue(composeNodes(screen).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == offers } == true })
    }

    @Test
    fun captureScansOnceItsSurfaceExistsAndStopsWhenPaused() {
        // The controller is kept so that the test can pause the activity later.
        val controller = AppHost.launch(CaptureActivity::class.java)
        val screen = controller.get()
        assertNotNull(screen.viewfinderView)
        // No decode handler exists before the preview surface does.
        assertNull(screen.handler)
        // Android reports the preview surface once it exists: the camera opens and decoding starts.
        screen.surfaceCreated(android.view.SurfaceView(screen).holder)
        AppHost.idle(1)
        assertNotNull(screen.handler)
        assertFalse(screen.isFinishing)
        controller.pause()
        // Pausing drops the handler again, so decoding stops with it.
        assertNull(screen.handler)
    }

    /** Lays [list] out at a phone's size, so that its rows are bound. */
    private fun layOut(list: RecyclerView) {
        // Exact 1080 by 1920 specs force a full measure and layout, after which the rows inside
        // that area are bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    private fun clickText(root: View, text: String): Boolean = when {
        // Searches depth-first, taps the first TextView whose text matches exactly, and idles.
        // Unlike shows, it does not check visibility.
        root is TextView && root.text.toString() == text -> { root.performClick(); AppHost.idle(1); true }
        root is ViewGroup -> (0 until root.childCount).any { clickText(root.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun mineTabShowsTheProfileNicknameFromTheServer() {
        signIn()
        // The nickname is changed on the backend only, after signIn stored the profile, so the
        // name the tab shows must come from the server.
        backend.accounts.profile("u1").nickname = "Reader Nine"
        val home = AppHost.launch(HomeMainActivity::class.java).get()
        home.switchTab(HomeTab.MINE)
        AppHost.idle(3)
        // single() also checks that exactly one MineFragment is attached.
        val mine = home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        assertEquals("Reader Nine", mine.requireView().findViewById<TextView>(R.id.mine_nickname_TextView).text.toString())
    }

    @Test
    fun nicknameChangeIsSavedAndShown() {
        signIn()
        profile(nickname = "Reader One")
        val account = start(EditAccountActivity::class.java)
        click(account, R.id.edit_account_name_layout)
        // The name editor is started with the very intent the account screen sent.
        val screen = start(EditNameActivity::class.java, started(account))
        screen.findViewById<EditText>(R.id.edit_name_EditText).setText("Reader Two")
        click(screen, R.id.edit_name_confirm_TextView)
        AppHost.idle(3)
        assertEquals("Reader Two", backend.accounts.profile("u1").nickname)
        assertTrue(screen.isFinishing)
        // The account screen shows the new name without being started again.
        assertEquals("Reader Two", text(account, R.id.edit_account_name_TextView))
    }

    @Test
    fun avatarPickedFromTheAlbumIsCroppedAndUploaded() {
        signIn()
        // A 400 by 300 PNG in the cache directory is the picture the gallery returns. Because it
        // is wider than tall, a square upload shows the crop took effect.
        val picture = java.io.File(AppHost.app.cacheDir, "picked.png")
        val bitmap = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(android.graphics.Color.BLUE)
        picture.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val account = start(EditAccountActivity::class.java)
        click(account, R.id.edit_account_LinerLayout)
        // The avatar row opens a MultiModeDialog, whose second text is the album choice that
        // starts ACTION_PICK.
        val dialog = ShadowDialog.getLatestDialog() as app.dialog.MultiModeDialog
        dialog.secondTextView.performClick()
        val pick = shadowOf(account).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The gallery (another app) hands back the picked picture.
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picture)))
        val crop = shadowOf(account).nextStartedActivityForResult
        // The crop screen is started with the crop request the account screen sent after the pick,
        // then confirmed through its lbl_confirm text.
        val cropper = start(com.pelnetec.talnenia.tools.util.crop.CropImageActivity::class.java, crop.intent)
        AppHost.idle(2)
        assertTrue(clickText(cropper.window.decorView, cropper.getString(R.string.lbl_confirm)))
        assertTrue(cropper.isFinishing)
        // The cropper's result code and intent go back to the account screen, which then uploads
        // the avatar.
        shadowOf(account).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        AppHost.idle(3)
        val uploaded = backend.accounts.profile("u1").avatar
        assertNotNull(uploaded)
        // The avatar bytes the backend received must decode to an image with equal width and
        // height.
        val image = android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded!!.size)
        assertEquals(image.width, image.height)
    }

    /** The screen composition's elements (merged semantics nodes). */
    private fun composeNodes(activity: Activity): List<SemanticsNode> {
        // Idles first so that the composition reflects the latest state before its nodes are read.
        AppHost.idle(1)
        // Lists every view under the decor view, each before its children. Compose hosts implement
        // ViewRootForTest and give access to their semantics owner.
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
        return views(activity.window.decorView).filterIsInstance<ViewRootForTest>().flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
    }

    /** Taps the button labelled [label] in the screen's composition (its merged semantics node). */
    private fun pressButton(activity: Activity, label: String) {
        val shown = composeNodes(activity)
        // distinctBy drops repeats of the same node id. single then requires exactly one node that
        // carries both the label and a click action.
        val button = shown.distinctBy { it.id }.single { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true &&
                node.config.contains(SemanticsActions.OnClick)
        }
        // Runs the click action directly, with no touch event. The !! fails the test if the action
        // holds no lambda.
        button.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun qrLoginCodeShownByAnotherAccountIsConfirmed() {
        signIn()
        profile(nickname = "Reader One")
        // The camera is granted before start, so the screen begins in Scanning.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA)
        val screen = start(QrLoginActivity::class.java)
        assertEquals(Scanning, screen.viewModel.state.value)
        // A device signed in to another account shows the code (the auth server's QR session).
        val code = backend.accounts.newQrLogin("u2")
        // The camera's decoder hands the code it read to the screen.
        app.sync3.ReferenceDispatcher(1, screen, QrLoginActivity::class.java, "onDecoded", "onDecoded(Ljava/lang/String;)V", 0, 4).invoke(code)
        AppHost.idle(3)
        assertTrue(screen.viewModel.state.value is app.qrlogin.ConfirmRequest)
        // The confirmation names the account that showed the code.
        assertTrue(composeNodes(screen).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "u2" } == true })
        // The backend's QR session stays unconfirmed until OK is pressed.
        assertFalse(backend.accounts.qrLogin(code)!!.confirmed)
        pressButton(screen, screen.getString(android.R.string.ok))
        AppHost.idle(3)
        assertTrue(backend.accounts.qrLogin(code)!!.confirmed)
        // The state's text serves as the failure message, so an unexpected state is named in the
        // report.
        assertTrue(screen.viewModel.state.value.toString(), screen.viewModel.state.value.toString().startsWith("Success"))
    }

    @Test
    fun qrLoginRefusesACodeTheServerDoesNotKnowOrThatIsUsed() {
        signIn()
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA)
        // This code is confirmed on the backend right away, so scanning it counts as a used code.
        val used = backend.accounts.newQrLogin("u2").also { backend.accounts.qrLogin(it)!!.confirmed = true }
        // Each case starts its own screen. An unknown code must show qr_login_invalid, and a
        // confirmed one qr_login_expired.
        for ((code, says) in listOf("qr-unknown" to R.string.qr_login_invalid, used to R.string.qr_login_expired)) {
            val screen = start(QrLoginActivity::class.java)
            app.sync3.ReferenceDispatcher(1, screen, QrLoginActivity::class.java, "onDecoded", "onDecoded(Ljava/lang/String;)V", 0, 4).invoke(code)
            AppHost.idle(3)
            assertTrue(code, composeNodes(screen).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == screen.getString(says) } == true })
        }
    }
}
