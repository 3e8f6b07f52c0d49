/*
 * Shows the user's avatar and nickname and lets them change the avatar, the nickname, a birth year
 * and a believe year. onCreate binds the views, makes this activity the click handler for four
 * rows, and fills the header from MineFragment.currentUser. If that is null, it loads the profile
 * from the SDK in profileScope instead. An avatar change moves from the dialog to the album or
 * camera, then to AvatarHelper.startCrop, and ends with onActivityResult handing the cropped file
 * path to ActionCoroutine. A FlagWrapper event reloads the profile, and onDestroy cancels
 * profileScope so pending loads end with the activity.
 */
package com.pelnetec.talnenia.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.pelnetec.talnenia.R
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.TtsConfig
import app.tts4.SdkInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope as createMainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import app.crop.CropResultParcel
import datepicker.DatePickerBuilder
import app.dialog.MultiModeDialog
import app.entity.UserProfile
import app.event.FlagWrapper
import app.util9.AvatarHelper
import app.image2.ImageUtils
import listeners.BirthListener
import app.booknote.MineFragment
import org.greenrobot.eventbus.ThreadMode
import app.compat.AndroidUtils
import org.greenrobot.eventbus.Subscribe as EventHandler
import app.util9.ImageCaptureLauncher
import app.store.ActionCoroutine
import java.io.File
import java.util.Calendar

class EditAccountActivity : BaseActivity(), View.OnClickListener {

    lateinit var editAccountLinerLayout: LinearLayout
    lateinit var avatarImageView: ImageView
    lateinit var nameLayout: GroupImageTextLayout
    lateinit var birthLayout: GroupImageTextLayout
    lateinit var believeYearLayout: GroupImageTextLayout
    lateinit var birthTextView: TextView
    lateinit var believeYearTextView: TextView
    lateinit var nickNameTextView: TextView

    /**
     * Built on the first tap of the avatar row and kept, so later taps show the same dialog again
     * instead of building a new one.
     */
    var photoDialog: MultiModeDialog? = null

    /**
     * Main-thread scope for the profile loads in onCreate and in the event handler; onDestroy
     * cancels it, which stops any load still running.
     */
    private val profileScope = createMainScope()

    /**
     * The same instance goes to ImageCaptureLauncher and is later asked for capturedImagePath()
     * for result 12311, so the camera path only round-trips if both calls use this one object.
     */
    lateinit var imageUtility: AvatarHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, onCreate stops before setContentView, so no lateinit view here
        // is assigned and none of them may be touched afterwards.
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_edit_account_layout)
        editAccountLinerLayout = findViewById(R.id.edit_account_LinerLayout)
        avatarImageView = findViewById(R.id.edit_account_avatar_ImageView)
        nameLayout = findViewById(R.id.edit_account_name_layout)
        birthLayout = findViewById(R.id.edit_account_birth_layout)
        believeYearLayout = findViewById(R.id.edit_account_believe_year_layout)
        birthTextView = findViewById(R.id.edit_account_birth_TextView)
        believeYearTextView = findViewById(R.id.edit_account_believe_year_TextView)
        nickNameTextView = findViewById(R.id.edit_account_name_TextView)

        imageUtility = AvatarHelper(this)

        // The whole edit_account_LinerLayout container is the avatar target; onClick tells the
        // four rows apart by comparing view identity against these fields.
        editAccountLinerLayout.setOnClickListener(this)
        birthLayout.setOnClickListener(this)
        nameLayout.setOnClickListener(this)
        believeYearLayout.setOnClickListener(this)

        // A cached profile is shown at once; otherwise the SDK profile is fetched on the main
        // scope with ErrorReporter2.errorCollector added to the launch context, and a null profile
        // leaves the views as laid out.
        val userProfile = MineFragment.currentUser
        if (userProfile != null) {
            showUserInfo(userProfile)
        } else {
            val mainScope = profileScope
            val lifecycleScope = ErrorReporter2.errorCollector
            val coroutineContext: suspend CoroutineScope.() -> Unit = { SdkInitializer.requireSdk().config.userSettings.userProfile()?.let { showUserInfo(it) } }
            mainScope.launch(lifecycleScope, block = coroutineContext)
        }
    }

    /**
     * Turns avatarUrl into a request through AndroidUtils.createRequestWithReferer before loading
     * it, passing ic_default_avatar as the default image resource. It writes to views, so it is
     * only called from main-thread code.
     */
    fun showUserInfo(userProfile: UserProfile) {
        val httpsUrl = userProfile.avatarUrl
        val glideUrl = AndroidUtils.createRequestWithReferer(httpsUrl)
        ImageUtils.loadTransformedImage(avatarImageView, glideUrl, R.drawable.ic_default_avatar, null)
        nickNameTextView.text = userProfile.nickName
    }

    /**
     * Runs on the main thread and ignores the event's content. It reads the profile from the SDK
     * again rather than from MineFragment.currentUser, so the header shows the values as they
     * stand after the change.
     */
    @EventHandler(threadMode = ThreadMode.MAIN)
    fun OnChangeAccountSuccessEvent(event: FlagWrapper) {
        val mainScope = profileScope
        val lifecycleScope = ErrorReporter2.errorCollector
        val coroutineContext: suspend CoroutineScope.() -> Unit = { SdkInitializer.requireSdk().config.userSettings.userProfile()?.let { showUserInfo(it) } }
        mainScope.launch(lifecycleScope, block = coroutineContext)
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so no profile load can reach showUserInfo while the
        // activity is being torn down.
        profileScope.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel returns early for every request code; any other result code, not just
        // RESULT_OK, goes on for 12310 and 12311.
        if (resultCode == RESULT_CANCELED) return
        when (requestCode) {
            // image picked from the album
            12310 -> if (data != null) {
                val uri = data.data
                // An album result with no URI is dropped without a message.
                if (uri != null) AvatarHelper.startCrop(uri, this)
            }
            // photo taken with the camera
            12311 -> {
                // The camera intent's data is not used; the file comes from the path imageUtility
                // recorded when the capture started.
                val imagePath = imageUtility.capturedImagePath()
                AvatarHelper.startCrop(Uri.fromFile(File(imagePath)), this)
            }
            // cropped image
            203 -> {
                // Expects a CropResultParcel under CROP_IMAGE_EXTRA_RESULT, and the non-null
                // assertion throws when the intent or the extra is absent, before resultCode is
                // checked.
                val result = (if (data != null) data.getParcelableExtra<CropResultParcel>("CROP_IMAGE_EXTRA_RESULT") else null)!!
                // Result codes other than RESULT_OK and RESULT_CANCELED do nothing for a crop.
                if (resultCode == RESULT_OK) {
                    val resultUri = result.uri
                    val imagePath = resultUri.path
                    if (imagePath != null) {
                        val mainScope = createMainScope()
                        // The cropped file's local path goes to ActionCoroutine with 3 as its last
                        // argument, the same class EditNameActivity uses with 4 for the nickname;
                        // it is launched in a fresh main scope, not profileScope.
                        val coroutineContext = ActionCoroutine(this, imagePath, null, 3)
                        mainScope.launch { coroutineContext.invoke(null) }
                    }
                }
            }
        }
    }

    override fun onClick(view: View?) {
        if (view === editAccountLinerLayout) {
            val dialog = photoDialog ?: MultiModeDialog(this, 1).also { photoDialog = it }
            // The dialog is shown before its texts and listener are set, and both are set again on
            // every tap.
            if (!dialog.isShowing) dialog.show()
            val takePhoto = getString(R.string.take_photo)
            val takeFromAlbum = getString(R.string.take_from_album)
            val cancel = getString(R.string.label_cancel)
            dialog.firstTextView.text = takePhoto
            dialog.secondTextView.text = takeFromAlbum
            dialog.cancelTextView.text = cancel
            val listener = View.OnClickListener { v ->
                // The first row takes a photo with the camera (result 12311), the second picks one from the album (result 12310).
                if (v === dialog.firstTextView) ImageCaptureLauncher(imageUtility, AvatarHelper.avatarPath()).captureImage(arrayOf(android.Manifest.permission.CAMERA))
                else if (v === dialog.secondTextView) startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 12310)
            }
            // Replaced on every tap; the cancel row has no branch in it, so a tap on it does
            // nothing here.
            dialog.listener = listener
        } else if (view === nameLayout) {
            startActivity(Intent(this, EditNameActivity::class.java))
        } else if (view === birthLayout) {
            // calendar starts the picker on today, and selectedDate, which is also now, becomes
            // endDate, so no year after the current one can be picked.
            val calendar = Calendar.getInstance()
            val selectedDate = Calendar.getInstance()
            val startDate = Calendar.getInstance()
            // Kotlin turns this indexed set into Calendar.set(1900, 0, 1): year 1900, month 0
            // (January), day 1, the earliest date offered.
            startDate[1900, 0] = 1
            // The second argument is 0 here and 1 for the believe-year picker; it is the only
            // difference in how the two pickers report their results.
            val listener = BirthListener(this, 0)
            val builder = DatePickerBuilder(this, listener)
            val options = builder.options
            // Only the first of the six fields is enabled, which matches labelYear being the only
            // non-empty label set below.
            options.showFields = booleanArrayOf(true, false, false, false, false, false)
            options.cancelText = getString(R.string.label_cancel)
            options.submitText = getString(R.string.save)
            options.contentTextSize = 18
            options.buttonTextSize = 16
            options.titleText = getString(R.string.select_birth_date)
            val colorText: Int
            val colorSelectText: Int
            val colorData: Int
            // The colours follow TtsConfig.isLightTheme() at the moment the picker is built. An
            // open picker does not follow a later mode change.
            if (TtsConfig.isLightTheme()) {
                colorSelectText = getResources().getColor(R.color.black)
                colorText = getResources().getColor(R.color.text_color_black_4c)
                colorData = getResources().getColor(R.color.color_blue_006FFF)
            } else {
                colorSelectText = getResources().getColor(R.color.color_F5F5F5)
                colorText = getResources().getColor(R.color.text_color_black_BC)
                colorData = getResources().getColor(R.color.color_blue_4D95F7)
            }
            options.centerTextColor = colorSelectText
            options.outerTextColor = colorText
            options.cyclic = false
            // The title colour is picked with the same light-theme test as the other colours.
            options.titleTextColor = if (TtsConfig.isLightTheme()) -16777216 else -1
            options.submitTextColor = colorData
            options.cancelTextColor = getResources().getColor(if (TtsConfig.isLightTheme()) R.color.color_blue_006FFF else R.color.color_blue_4D95F7)
            // Both tints get the same colour in each branch, so the picker body and its title bar
            // always match.
            val colorIconMenuTint: Int
            val colorIconMenuTint1: Int
            if (TtsConfig.isLightTheme()) {
                colorIconMenuTint = getResources().getColor(R.color.white)
                colorIconMenuTint1 = getResources().getColor(R.color.white)
            } else {
                colorIconMenuTint = getResources().getColor(R.color.color_icon_normal_373636)
                colorIconMenuTint1 = getResources().getColor(R.color.color_icon_normal_373636)
            }
            options.backgroundColor = colorIconMenuTint1
            options.titleBackgroundColor = colorIconMenuTint
            // For example, on any day this year the wheel opens on the current year and runs from
            // 1900 to the current year.
            options.date = calendar
            options.startDate = startDate
            options.endDate = selectedDate
            options.labelYear = "年"
            options.labelMonth = ""
            options.labelDay = ""
            options.labelHours = ""
            options.labelMinutes = ""
            options.labelSeconds = ""
            builder.build().show()
        } else if (view === believeYearLayout) {
            val calendar = Calendar.getInstance()
            val selectedDate = Calendar.getInstance()
            val startDate = Calendar.getInstance()
            startDate[1900, 0] = 1
            // The 1 tells BirthListener this result is the believe year rather than the birth year
            // (0).
            val builder = DatePickerBuilder(this, BirthListener(this, 1))
            val options = builder.options
            options.showFields = booleanArrayOf(true, false, false, false, false, false)
            options.cancelText = getString(R.string.label_cancel)
            options.submitText = getString(R.string.save)
            options.contentTextSize = 18
            options.buttonTextSize = 16
            options.titleText = getString(R.string.select_believe_year)
            // These inline choices give the same light and dark colours as the birth picker's
            // branches above.
            options.centerTextColor = getResources().getColor(if (TtsConfig.isLightTheme()) R.color.black else R.color.color_F5F5F5)
            options.outerTextColor = getResources().getColor(if (TtsConfig.isLightTheme()) R.color.text_color_black_4c else R.color.text_color_black_BC)
            options.cyclic = false
            options.titleTextColor = if (TtsConfig.isLightTheme()) -16777216 else -1
            options.submitTextColor = getResources().getColor(if (TtsConfig.isLightTheme()) R.color.color_blue_006FFF else R.color.color_blue_4D95F7)
            options.cancelTextColor = getResources().getColor(if (TtsConfig.isLightTheme()) R.color.color_blue_006FFF else R.color.color_blue_4D95F7)
            options.backgroundColor = getResources().getColor(if (TtsConfig.isLightTheme()) R.color.white else R.color.color_icon_normal_373636)
            options.titleBackgroundColor = getResources().getColor(if (TtsConfig.isLightTheme()) R.color.white else R.color.color_icon_normal_373636)
            options.date = calendar
            options.startDate = startDate
            options.endDate = selectedDate
            options.labelYear = "年"
            options.labelMonth = ""
            options.labelDay = ""
            options.labelHours = ""
            options.labelMinutes = ""
            options.labelSeconds = ""
            builder.build().show()
        }
    }
}
