/*
 * Drives three app screens under Robolectric against a local backend: the avatar screen's image
 * chooser through capture and crop, the account editor's crop screen with a real image and with an
 * empty one, and the recycle-bin dialog over the book-note screen. The SDK's stores outlive each
 * test, so start makes a fresh backend, points the SDK's profile store at it and clears any
 * session, and stop clears the session again before stopping the backend. Tests that sign in copy
 * the host's stored user info and token into those SDK stores, so the host and the SDK share one
 * session.
 */
package com.pelnetec.talnenia

import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import app.vault.TokenStore
import app.tts4.SdkInitializer
import app.tts4.AccountTokenStore
import android.content.Context
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.ViewGroup
import app.booknote.BookNoteNavigator
import app.util9.AvatarHelper
import app.epub.ValueDispatcher
import backend.LocalBackend
import com.pelnetec.talnenia.entity.BookNoteCountEntity
import com.pelnetec.talnenia.tools.util.crop.CropImageActivity
import com.pelnetec.talnenia.ui.EditAccountActivity
import com.pelnetec.talnenia.ui.account.ViewAvatarActivity
import com.pelnetec.talnenia.ui.read.NotesRecycleFragment
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import com.ralterix.lib.image.multiple.ImageChooseActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Library screens and base pieces as the app's own screens start them: image chooser, crop screen, full-screen dialogs. */
@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {

    /**
     * Created in start and stopped in stop; it is lateinit, so any use before start throws.
     */
    private lateinit var backend: LocalBackend

    @Before
    fun start() {
        AppHost.agreed()
        backend = AppHost.backend()
        // Must follow the backend's creation, since pointAt is given it; the sign-out after it
        // drops whatever session the previous test left in the shared stores.
        useBackend()
        signOut()
    }

    @After
    fun stop() {
        // Runs before the backend stops, so no token or user info reaches the next test.
        signOut()
        backend.stop()
    }

    /**
     * userSettings is a triple: first is cast to PublicationProfileStore and third to TokenStore,
     * and second is not used here. Either cast throws ClassCastException if the SDK holds other
     * store types.
     */
    private fun sdkStores(): Pair<PublicationProfileStore, TokenStore> =
        SdkInitializer.requireSdk().config.userSettings.let { it.first as PublicationProfileStore to it.third as TokenStore }

    /**
     * The SDK is made once per JVM, on the first test's Application, and keeps its own stores: what the host stores
     * on this test's Application (the backend's address, the session) goes to them too. Each test signs in as a user
     * of its own, so the user database that the SDK keeps open holds nothing from another test.
     */
    private fun useBackend() = AppHost.pointAt(sdkStores().first, backend)

    private fun signIn(): String {
        // nanoTime gives each call its own id, such as "u81234567890", so two tests never share a
        // user.
        val userId = "u" + System.nanoTime()
        AppHost.signIn(backend, userId)
        val (settings, tokens) = sdkStores()
        // Copies user_info from the host's sdk_settings preferences into the SDK's store. If the
        // entry is missing, the empty string is copied.
        settings.setString("user_info", PublicationProfileStore(AppHost.app.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE)).getString("user_info", ""))
        // The host must hold a token after AppHost.signIn; a null read throws through !!.
        tokens.write(AccountTokenStore(AppHost.app).read()!!)
        return userId
    }

    private fun signOut() {
        // Tokens are cleared first, then user_info is blanked; signIn refills both.
        sdkStores().second.clear()
        sdkStores().first.setString("user_info", "")
    }

    @Test
    fun imageChooserFromTheAvatarScreenTakesAPhotoCropsItAndHandsThePathBack() {
        val avatar = AppHost.launch(ViewAvatarActivity::class.java).get()
        avatar.moreImageView.performClick()
        // nextStartedActivity returns the next started intent and consumes it, so each call sees a
        // new start.
        val chooserIntent = shadowOf(avatar).nextStartedActivity
        assertEquals(ImageChooseActivity::class.java.name, chooserIntent.component!!.className)
        // Granted before the chooser is launched, so the chooser already holds camera and storage
        // permissions when it runs.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val chooser = AppHost.launch(ImageChooseActivity::class.java, chooserIntent).get()

        chooser.cameraButton.performClick()
        val capture = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera reply carries an empty Intent. The chooser still goes on to a crop request,
        // which the next lines check.
        shadowOf(chooser).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        val crop = shadowOf(chooser).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // The default of 0 is returned when outputX is absent, so the assertion also proves the
        // extra is set.
        assertEquals(720, crop.intent.getIntExtra("outputX", 0))
        shadowOf(chooser).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        // The crop result is checked through the app config. The assertion message shows the
        // stored value; a missing value throws at !!.
        val stored = ValueDispatcher.getAppConfig().getString("UserAvatar", null)
        assertTrue(stored, stored!!.endsWith("crop_avatar.jpg"))
    }

    @Test
    fun cropScreenFromTheAccountEditorLoadsThePickedImageAndRefusesNoImage() {
        signIn()
        val editor = AppHost.launch(EditAccountActivity::class.java).get()
        val picked = File(AppHost.app.cacheDir, "picked.png")
        // A 400×300 RGB PNG in the cache dir gives the crop screen a real file to decode.
        ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picked)
        AvatarHelper.startCrop(Uri.fromFile(picked), editor)
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(203, started.requestCode)
        val crop = AppHost.launch(CropImageActivity::class.java, started.intent).get()
        // Runs queued main-thread work so the image load can finish before the checks below.
        AppHost.idle(2)
        // The picked image is loaded (its loading task ends without an error) and the screen waits for the user.
        assertEquals(null, crop.cropImageView.loadingTask) // done, and it ended without an error:
        assertEquals(Uri.fromFile(picked), crop.cropImageView.imageUri)
        assertTrue(!crop.isFinishing)
        // Confirm: the cropped part is written to a file (closing its stream needs the host's java.io opened).
        val bar = (crop.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup).getChildAt(1) as android.view.ViewGroup
        (0 until bar.childCount).map { bar.getChildAt(it) as android.widget.TextView }
            .single { it.text == AppHost.app.getString(R.string.lbl_confirm) }.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val cropped = shadowOf(crop).resultIntent.getParcelableExtra<app.crop.CropResultParcel>("CROP_IMAGE_EXTRA_RESULT")!!.uri
        // The result Uri's path is decoded again with ImageIO; a width above 0 shows that a
        // readable image was written.
        assertTrue(ImageIO.read(File(cropped.path!!)).width > 0)

        // The same intent with its source replaced by Uri.EMPTY: with no image, the screen ends
        // with RESULT_ERROR and finishes instead of waiting.
        val empty = AppHost.launch(CropImageActivity::class.java, Intent(started.intent).putExtra("CROP_IMAGE_EXTRA_SOURCE", Uri.EMPTY)).get()
        assertEquals(CropImageActivity.RESULT_ERROR, shadowOf(empty).resultCode)
        assertTrue(empty.isFinishing)
    }

    @Test
    fun noteRecycleBinOpensAsAFullScreenDialogOverTheNotesScreen() {
        signIn()
        val entity = BookNoteCountEntity().apply { resourceId = "res-1001"; name = "山间笔记" }
        // A plain Activity is the caller, so the detail screen's intent can be taken from its
        // shadow.
        val caller = org.robolectric.Robolectric.buildActivity(Activity::class.java).setup().get() // the notes list that opens it
        BookNoteNavigator.start(caller, entity, 0)
        val intent = shadowOf(caller).nextStartedActivity
        val notes = AppHost.launch(BookNoteDetailActivity::class.java, intent).get()
        notes.findViewById<android.view.View>(R.id.book_note_detail_note_recyclerBin_Button).performClick()
        AppHost.idle(1)
        // The cast throws if the fragment under this tag is of another type or is absent.
        val dialog = notes.supportFragmentManager.findFragmentByTag("NoteRecycleBinDialog") as NotesRecycleFragment
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals(R.style.Dialog_FullScreen, dialog.theme)
        assertEquals(Color.TRANSPARENT, dialog.dialog!!.window!!.statusBarColor)
    }
}
