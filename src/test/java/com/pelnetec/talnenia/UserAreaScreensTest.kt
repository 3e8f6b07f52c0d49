/*
 * Exercises the user-area screens (help centre, feedback, notifications, notes and the mine tab)
 * under Robolectric, against a LocalBackend that is made fresh for each test and an SDK that lives
 * for the whole JVM. setUp signs a user in, points the SDK's profile store at the new backend and
 * empties the shared notification and note tables, so that counts start from zero. Each test
 * launches activities through AppHost, clicks their views, reads the intents they start through
 * shadowOf, and checks the backend's or the SDK's state afterwards. The helpers seed data the way
 * the backend or the reader would, and lay out lists at a fixed size so their view holders exist.
 */
package com.pelnetec.talnenia

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ApiHolder
import app.booknote.MineFragment
import app.booknote.NoteDetailDialog
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.user.BookNoteCountActivity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import com.pelnetec.talnenia.ui.user.NoteEditActivity
import home.HomeTab
import app.prefs.PreferenceEditor
import app.store.StoreListAdapter
import app.tts4.SdkInitializer
import app.util9.FormatUtils
import backend.LocalBackend
import backend.UserData
import com.pelnetec.talnenia.entity.feedback.HelpArticleEntity
import com.pelnetec.talnenia.ui.user.feedback.EditFeedbackActivity
import com.pelnetec.talnenia.ui.user.feedback.FaqArticleDetailActivity
import com.pelnetec.talnenia.ui.user.feedback.FeedbackDetailActivity
import com.pelnetec.talnenia.ui.user.feedback.HelpCenterActivity
import com.pelnetec.talnenia.ui.user.feedback.UserFeedbackListActivity
import com.pelnetec.talnenia.ui.user.notification.NotificationCenterActivity
import com.pelnetec.talnenia.ui.user.notification.NotificationDetailActivity
import com.pelnetec.talnenia.ui.user.notification.NotificationSettingActivity
import com.pelnetec.talnenia.ui.user.notification.NotificationTypeListActivity
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import com.pelnetec.talnenia.ui.widgets.SlideSwitch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The user area: help centre and feedback, notifications (the "mine" tab's entries). */
@RunWith(RobolectricTestRunner::class)
class UserAreaScreensTest {

    /**
     * Made new in each setUp, so a test never sees another test's feedback, tags or notices;
     * lateinit because it only exists once setUp has run, and tearDown stops it.
     */
    private lateinit var backend: LocalBackend

    @Before
    fun setUp() {
        AppHost.agreed()
        // The backend has to exist before signIn, which takes it as an argument; the sign-in
        // account is the "u1" that the helpers and assertions below look up.
        backend = AppHost.backend()
        AppHost.signIn(backend)
        // The SDK is made once per JVM, on the first test's Application: its own settings get this backend too,
        // and the notices an earlier test stored are dropped.
        val sdk = SdkInitializer.requireSdk()
        // The cast throws if the first user setting is not a PublicationProfileStore; repointing
        // it each time is needed because the SDK outlives each test's backend, which would
        // otherwise be stopped by now.
        AppHost.pointAt((sdk.config.userSettings.first as PublicationProfileStore), backend)
        // Rows stored by earlier tests in the shared database would break the badge and empty-view
        // checks, which count notices locally.
        sdk.userRepository.dbCache.currentScope().database.dao.driver.execute(null, "DELETE FROM NotificationMessage", 0)
        // Notes are cleared for the same reason: noteCountWithoutNotesShowsTheEmptyPrompt expects
        // none, and the count tests expect exactly the ones they save.
        sdk.userRepository.dbCache.currentScope().database.dao.driver.execute(null, "DELETE FROM Note", 0)
    }

    @After
    fun tearDown() {
        // Stopping it lets the next setUp start its own backend.
        backend.stop()
    }

    // ---- help centre and feedback

    @Test
    fun helpCenterListsTheBackendsArticlesAndATapOpensTheArticle() {
        // launch returns a controller; get() gives the created activity.
        val activity = AppHost.launch(HelpCenterActivity::class.java).get()
        val list = activity.findViewById<RecyclerView>(R.id.help_center_data_RecyclerView)
        // The titles are read through the adapter's items rather than the views, so the comparison
        // covers every article, in order, even those not laid out.
        val titles = (0 until list.adapter!!.itemCount).map { ((list.adapter as StoreListAdapter).getItemAt(it) as HelpArticleEntity).title }
        assertEquals(backend.store.helpArticles.map { it.title }, titles)

        // findViewHolderForAdapterPosition returns null for positions that have no laid-out view,
        // so the list is measured and laid out first.
        layOut(list)
        // Position 1 is the backend's second article; the id 12 and title below are what the
        // detail screen is expected to receive for it.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // nextStartedActivity removes the intent it returns, so a later call in the same test sees
        // only activities started after this point.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(FaqArticleDetailActivity::class.java.name, opened.component!!.className)
        // A default of -1 makes a missing extra fail the check instead of passing as zero.
        assertEquals(12L, opened.getLongExtra("feedbackId", -1))
        assertEquals("忘记密码怎么办", opened.getStringExtra("faqArticleTitle"))
    }

    @Test
    fun helpCenterFeedbackEntryOpensTheFormFirstAndTheListOnceTheUserHasFeedback() {
        val activity = AppHost.launch(HelpCenterActivity::class.java).get()
        val entry = activity.findViewById<TextView>(R.id.help_center_i_will_feedback_TextView)
        entry.performClick()
        // The entry's choice between form and list is made after posted work runs, so the looper
        // is idled before the started intent is read.
        AppHost.idle()
        assertEquals(EditFeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The thread is added straight to account u1 on the backend, so the second tap sees that
        // the user now has feedback.
        seedFeedback("阅读时字体太小")
        Thread.sleep(1100) // the entry ignores a second tap within one second
        entry.performClick()
        AppHost.idle()
        assertEquals(UserFeedbackListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun faqArticleShowsTheArticleAndAnUnknownArticleShowsTheRetryText() {
        // Built by hand with the same extra keys the help centre list puts on its intent.
        val intent = Intent(AppHost.app, FaqArticleDetailActivity::class.java).putExtra("feedbackId", 21L).putExtra("faqArticleTitle", "如何添加笔记")
        val activity = AppHost.launch(FaqArticleDetailActivity::class.java, intent).get()
        // The title bar shows the title taken from the intent, not from the loaded article.
        assertEquals("如何添加笔记", activity.findViewById<CommTopTitleLayout>(R.id.faq_detail_title_layout).findTitleText())
        assertEquals(View.VISIBLE, activity.webView.visibility)
        // The shadow records the HTML handed to loadDataWithBaseURL, so the article's body can be
        // checked without rendering it.
        assertTrue(shadowOf(activity.webView).lastLoadDataWithBaseURL.data.contains("长按文字"))
        assertEquals(View.GONE, activity.noNetworkTextView.visibility)

        // An id the backend does not hold: the article load fails, so the retry text shows and the
        // WebView is hidden.
        val missing = Intent(AppHost.app, FaqArticleDetailActivity::class.java).putExtra("feedbackId", 999L)
        val failed = AppHost.launch(FaqArticleDetailActivity::class.java, missing).get()
        assertEquals(View.VISIBLE, failed.noNetworkTextView.visibility)
        assertEquals(View.GONE, failed.webView.visibility)

        // Without an article id there is nothing to show: the screen closes.
        assertTrue(AppHost.launch(FaqArticleDetailActivity::class.java).get().isFinishing)
    }

    @Test
    fun userFeedbackListShowsTheThreadsAndItsButtonOpensTheForm() {
        // One thread is seeded before launch, so the list loads exactly one row.
        seedFeedback("无法下载书籍")
        val activity = AppHost.launch(UserFeedbackListActivity::class.java).get()
        val list = activity.findViewById<RecyclerView>(R.id.my_feedback_data_RecyclerView)
        layOut(list)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("无法下载书籍", textsOf(list.findViewHolderForAdapterPosition(0)!!.itemView).first { it == "无法下载书籍" })
        // The row's time is createTime formatted by FormatUtils.formatDateTime; the single() calls
        // fail if u1 has anything other than one thread.
        assertTrue(textsOf(list.findViewHolderForAdapterPosition(0)!!.itemView).contains(FormatUtils.formatDateTime(backend.users.account("u1").feedback.single().createTime)))

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(FeedbackDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen is given the thread's own id; a missing extra would read as 0.
        assertEquals(backend.users.account("u1").feedback.single().feedbackId, detail.getLongExtra("feedbackId", 0))

        activity.findViewById<Button>(R.id.my_feedback_new_problem_Button).performClick()
        val form = shadowOf(activity).nextStartedActivity
        assertEquals(EditFeedbackActivity::class.java.name, form.component!!.className)
        // Only the extra's presence is checked, not its value.
        assertTrue(form.hasExtra("feedbackEntrance"))
    }

    @Test
    fun editFeedbackLoadsTheTagsAndSendsOnlyNonBlankText() {
        // Reaching the form through the list's button gives it the same intent, entrance extra
        // included, that the app builds.
        val list = AppHost.launch(UserFeedbackListActivity::class.java).get()
        list.findViewById<Button>(R.id.my_feedback_new_problem_Button).performClick()
        // The intent taken from the list's shadow is replayed to launch the form.
        val controller = AppHost.launch(EditFeedbackActivity::class.java, shadowOf(list).nextStartedActivity)
        val activity = controller.get()
        val tags = activity.findViewById<RecyclerView>(R.id.feedback_type_RecyclerView)
        // One tag row for each tag the backend holds.
        assertEquals(backend.users.feedbackTags.size, tags.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.feedback_type_retry_TextView).visibility)

        val submit = activity.findViewById<Button>(R.id.feedback_submit_Button)
        val content = activity.findViewById<EditText>(R.id.feedback_input_content_EditText)
        // Submit starts disabled; text made only of spaces keeps it off, and any non-blank text
        // turns it on.
        assertFalse(submit.isEnabled)
        content.setText("   ")
        assertFalse(submit.isEnabled)
        content.setText("书架同步很慢")
        assertTrue(submit.isEnabled)
        submit.performClick()
        AppHost.idle()
        val sent = backend.users.account("u1").feedback.single().messages.single()
        // Turning a JSON string element into text keeps its quotes, so they are trimmed before
        // comparing.
        assertEquals("书架同步很慢", sent["messageText"].toString().trim('"'))
        // After a successful send the form closes itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun editFeedbackWithoutTagsShowsRetryAndKeepsSubmitOff() {
        // The tags are emptied before launch, so the form's first load finds none.
        backend.users.feedbackTags.clear()
        val activity = AppHost.launch(EditFeedbackActivity::class.java).get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.feedback_type_retry_TextView).visibility)
        activity.findViewById<EditText>(R.id.feedback_input_content_EditText).setText("有字")
        assertFalse(activity.findViewById<Button>(R.id.feedback_submit_Button).isEnabled)
    }

    @Test
    fun feedbackDetailShowsTheThreadAndSendsAReply() {
        // The thread object is kept, so its messages list can be read after the reply is sent.
        val thread = seedFeedback("封面不显示")
        val intent = Intent(AppHost.app, FeedbackDetailActivity::class.java).putExtra("feedbackId", thread.feedbackId)
        val activity = AppHost.launch(FeedbackDetailActivity::class.java, intent).get()
        val list = activity.findViewById<RecyclerView>(R.id.feedback_detail_data_RecyclerView)
        // The seeded thread holds a single message, so the list starts with one row.
        assertEquals(1, list.adapter!!.itemCount)
        layOut(list)
        assertTrue(textsOf(list.findViewHolderForAdapterPosition(0)!!.itemView).contains(FormatUtils.formatDateTime(thread.createTime)))

        val input = activity.findViewById<EditText>(R.id.feedback_detail_content_EditText)
        assertFalse(activity.sendButton.isEnabled)
        input.setText("已经重启过了")
        assertTrue(activity.sendButton.isEnabled)
        activity.sendButton.performClick()
        AppHost.idle()
        // The reply is appended to the same thread on the backend and to the list; the input is
        // then emptied, which turns send off again.
        assertEquals(2, thread.messages.size)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("", input.text.toString())
        assertFalse(activity.sendButton.isEnabled)
    }

    // ---- notifications

    @Test
    fun notificationCenterListsTheFetchedNotificationsWithTypeBadgesAndOpeningOneClearsItsBadge() {
        // The centre's first load syncs the backend's notices.
        val controller = AppHost.launch(NotificationCenterActivity::class.java)
        val activity = controller.get()
        // The sync runs off the main thread, so the looper is idled before the adapter and badges
        // are read.
        AppHost.idle(2)
        assertEquals(backend.users.notifications.size, activity.messageAdapter.itemCount)
        // Exactly one unread platform notice gives the badge text "1".
        assertEquals("1", activity.platformCountTextView.text.toString())
        assertEquals(AppHost.app.getString(R.string.notification_type_platform), activity.platformLayout.text.toString())
        assertEquals(View.VISIBLE, activity.couponCountTextView.visibility)
        // Each row shows when its notice was published; opening the platform one clears that badge on return.
        val notice = backend.users.notifications.single { it.type == 1 }
        layOut(activity.dataRecyclerView)
        // Every row is laid out so that the platform notice's row can be found by its title.
        val row = (0 until activity.messageAdapter.itemCount).map { activity.dataRecyclerView.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { notice.title in textsOf(it) }
        // The publish time is in milliseconds and is shown through
        // FormatUtils.CHINESE_DATE_TIME_FORMAT.
        assertTrue(textsOf(row).contains(FormatUtils.CHINESE_DATE_TIME_FORMAT.format(java.util.Date(notice.publishTime))))
        row.performClick()
        assertEquals(NotificationDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The badges are re-read when the centre resumes, so a pause and resume stands in for
        // returning from the detail screen.
        controller.pause().resume()
        assertEquals(View.GONE, activity.platformCountTextView.visibility)
        assertEquals(View.VISIBLE, activity.couponCountTextView.visibility)

        activity.platformLayout.performClick()
        val typeList = shadowOf(activity).nextStartedActivity
        assertEquals(NotificationTypeListActivity::class.java.name, typeList.component!!.className)
        // A default of 0 would make a missing type extra fail.
        assertEquals(1, typeList.getIntExtra("type", 0))
    }

    @Test
    fun notificationCenterWithoutNotificationsShowsTheEmptyView() {
        // With no notices on the backend the first sync stores nothing, so the empty view shows
        // and no badge does.
        backend.users.notifications.clear()
        val activity = AppHost.launch(NotificationCenterActivity::class.java).get()
        assertEquals(View.VISIBLE, activity.emptyLayout.visibility)
        assertEquals(View.GONE, activity.platformCountTextView.visibility)
    }

    @Test
    fun clearUnreadAsksAndThenClearsTheBadgesHereAndOnTheBackend() {
        val activity = AppHost.launch(NotificationCenterActivity::class.java).get()
        AppHost.idle(2)
        assertEquals(View.VISIBLE, activity.couponCountTextView.visibility)
        // The clear button asks first; only the dialog's positive button clears anything.
        activity.clearUnreadImageView.performClick()
        AppHost.idle(2)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle(2)
        assertEquals(View.GONE, activity.platformCountTextView.visibility)
        assertEquals(View.GONE, activity.couponCountTextView.visibility)
        // Clearing also marks every notice the backend holds as read on u1's account.
        assertEquals(backend.users.notifications.map { it.id }.toSet(), backend.users.account("u1").readNotifications.toSet())
        // Nothing unread is left: a second tap only says so.
        activity.clearUnreadImageView.performClick()
        AppHost.idle(2)
        assertEquals(AppHost.app.getString(R.string.you_have_no_unread_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notificationTypeListShowsOneTypeAndMarksItRead() {
        // The notices are stored locally before the centre opens, because this test does not idle
        // the centre's own sync.
        fetchNotifications()
        val center = AppHost.launch(NotificationCenterActivity::class.java).get()
        // The coupon entry opens the type list for type 2, whose title is the recommend string.
        center.couponLayout.performClick()
        val activity = AppHost.launch(NotificationTypeListActivity::class.java, shadowOf(center).nextStartedActivity).get()
        assertEquals(1, activity.messageAdapter.itemCount)
        assertEquals(AppHost.app.getString(R.string.notification_type_recommend), activity.topTitleLayout.findTitleText())
        // Opening the type list marks only its own type read: type 2 drops to zero while type 1
        // keeps its one unread notice.
        assertEquals(0L, SdkInitializer.requireSdk().userRepository.countNotifications(2))
        assertEquals(1L, SdkInitializer.requireSdk().userRepository.countNotifications(1))
    }

    @Test
    fun notificationDetailShowsTheContentAndSharesIt() {
        fetchNotifications()
        // The detail screen's extra keys are capitalised, unlike the other screens' keys.
        val intent = Intent(AppHost.app, NotificationDetailActivity::class.java).putExtra("NotificationId", 2L).putExtra("NotificationType", 2)
        val activity = AppHost.launch(NotificationDetailActivity::class.java, intent).get()
        assertTrue(shadowOf(activity.webView).lastLoadDataWithBaseURL.data.contains("已上架"))
        activity.shareImageView.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the share intent under EXTRA_INTENT; its text holds the notice's
        // content.
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("已上架"))

        // A notice the backend no longer has: nothing is shown, and share says so instead of sharing.
        val gone = Intent(AppHost.app, NotificationDetailActivity::class.java).putExtra("NotificationId", 999L)
        // The id 999 is not among the fetched notices, so nothing is loaded and share shows the
        // toast instead of starting a chooser.
        val empty = AppHost.launch(NotificationDetailActivity::class.java, gone).get()
        empty.shareImageView.performClick()
        assertNull(shadowOf(empty).nextStartedActivity)
        assertEquals("未获取到消息详情内容", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun notificationSettingShowsTheStoredChoiceAndAToggleStoresIt() {
        val activity = AppHost.launch(NotificationSettingActivity::class.java).get()
        // Nothing has been stored yet, so the switch shows on.
        val switch = activity.findViewById<SlideSwitch>(R.id.notification_setting_receive_SlideSwitch)
        assertTrue(switch.state) // never chosen: on
        switch.performClick()
        // The toggle writes false under "OpenNotificationStatus"; reading with a default of true
        // makes a missing value fail the check.
        assertFalse(PreferenceEditor.getInstance().sharedPreferences.getBoolean("OpenNotificationStatus", true))
        // A second launch reads the stored choice back, so the switch is off.
        val again = AppHost.launch(NotificationSettingActivity::class.java).get()
        assertFalse(again.findViewById<SlideSwitch>(R.id.notification_setting_receive_SlideSwitch).state)
    }


    // ---- notes

    @Test
    fun noteCountListsTheBooksWithNotesAndATapOpensTheBooksNotes() {
        // Both notes are on the book res-1001, so the count list has one row showing a count of 2.
        saveNote("山间的风", "")
        saveNote("溪水", "想起故乡")
        val screen = AppHost.launch(BookNoteCountActivity::class.java)
        val activity = screen.get()
        assertEquals(1, activity.noteAdapter.itemCount)
        layOut(activity.dataRecyclerView)
        val row = activity.dataRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        // The row's count text is R.string.format_text_count_note formatted with 2.
        assertTrue(textsOf(row).contains(AppHost.app.getString(R.string.format_text_count_note).format(2)))
        assertEquals(View.GONE, activity.emptyPromptLayout.visibility)
        // The book's name, not on this device yet, is fetched from the store; the row shows it
        // as soon as it arrives, without leaving the screen.
        AppHost.idle(2)
        // The same row view is checked again after idling: the fetched book name is written into
        // it in place.
        assertTrue(textsOf(row).contains("山间笔记"))

        row.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(BookNoteDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen gets the book's entry as serialized text, which holds the resource id.
        assertTrue(detail.getStringExtra("BookNoteCountEntity")!!.contains("res-1001"))
    }

    @Test
    fun noteCountWithoutNotesShowsTheEmptyPrompt() {
        val activity = AppHost.launch(BookNoteCountActivity::class.java).get()
        assertEquals(View.VISIBLE, activity.emptyPromptLayout.visibility)
        // With no notes the list is hidden and the empty prompt shown.
        assertEquals(View.GONE, activity.dataRecyclerView.visibility)
    }

    @Test
    fun bookNoteDetailListsTheBooksNotesAndANoteOpensItsDetailDialog() {
        saveNote("山间的风", "")
        saveNote("溪水", "想起故乡")
        val activity = openBookNoteDetail()
        // The header count uses its own format string, again with 2.
        assertEquals(AppHost.app.getString(R.string.format_text_count_note_detail).format(2),
            activity.findViewById<TextView>(R.id.book_note_detail_note_count_TextView).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.book_note_detail_data_RecyclerView)
        layOut(list)
        // Only laid-out children are read, which with two notes covers the whole list.
        val shown = (0 until list.childCount).flatMap { textsOf(list.getChildAt(it)) }
        // Every quote and every note text appears in some row; notes with empty text add nothing
        // to look for.
        assertTrue(listOf("山间的风", "溪水", "想起故乡").all { quote -> shown.any { it.contains(quote) } })

        // The dialog opens on the tapped note, showing its quote and its note text.
        val view = openNoteDialog(activity, "溪水").requireView()
        assertEquals("溪水", view.findViewById<TextView>(R.id.dialog_note_detail_quote_TextView).text.toString())
        assertEquals("想起故乡", view.findViewById<TextView>(R.id.dialog_note_detail_note_TextView).text.toString())
    }

    @Test
    fun noteDetailDialogStepsThroughTheBooksNotesAndItsNoteTextOpensTheEditor() {
        saveNote("山间的风", "")
        saveNote("溪水", "想起故乡")
        val activity = openBookNoteDetail()
        val view = openNoteDialog(activity, "山间的风").requireView()
        val quote = view.findViewById<TextView>(R.id.dialog_note_detail_quote_TextView)
        val next = view.findViewById<Button>(R.id.dialog_note_detail_next_Button)
        assertEquals("山间的风", quote.text.toString())
        // The order the dialog steps through is not fixed, so the two quotes are compared as a
        // set; after two steps through two notes it is back at the first.
        next.performClick()
        val second = quote.text.toString()
        next.performClick()
        assertEquals(setOf("山间的风", "溪水"), setOf(second, quote.text.toString())) // wraps round to the first

        view.findViewById<TextView>(R.id.dialog_note_detail_note_TextView).performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(NoteEditActivity::class.java.name, edit.component!!.className)
        // The editor gets the note now shown, serialized, so its extra holds that quote.
        assertTrue(edit.getStringExtra("NoteEntity")!!.contains(quote.text.toString()))
    }

    @Test
    fun noteEditSavesTheNewTextAndRefusesTextOverTheLimit() {
        val id = saveNote("山间的风", "旧的想法")
        // The note is serialized with ApiHolder.json, the encoding the editor expects for this
        // extra.
        val intent = Intent(AppHost.app, NoteEditActivity::class.java).putExtra("NoteEntity", ApiHolder.json.encodeToString(NoteEntity.serializer(), noteOf(id)))
        val controller = AppHost.launch(NoteEditActivity::class.java, intent)
        val activity = controller.get()
        assertEquals("旧的想法", activity.contentEditText.text.toString())
        val save = activity.findViewById<TextView>(R.id.note_edit_save_TextView)

        // One character over maxInputLength: save is refused, the screen stays open and the stored
        // text is unchanged.
        activity.contentEditText.setText("x".repeat(activity.maxInputLength + 1))
        save.performClick()
        assertFalse(activity.isFinishing)
        assertEquals("旧的想法", noteOf(id).noteText)

        activity.contentEditText.setText("新的想法")
        save.performClick()
        // Text within the limit is saved to the stored note, and the editor closes.
        assertTrue(activity.isFinishing)
        assertEquals("新的想法", noteOf(id).noteText)
    }

    @Test
    fun readingANoteOfATrialBookNotOnTheShelfPutsItOnTheShelfDownloadsTheTrialAndEndsInTheLicenceRefusal() {
        // The download and the licence check run in the background, so the looper is idled
        // repeatedly, for up to 20 seconds, until the refusal toast appears.
        val activity = readANoteOfABookNotOnTheShelf(bought = false)
        val refusal = AppHost.app.getString(R.string.data_exception_prompt)
        val end = System.currentTimeMillis() + 20_000
        while (ShadowToast.getTextOfLatestToast()?.toString() != refusal && System.currentTimeMillis() < end) AppHost.idle(1)
        // The trial's file, not the full book's (the user has not bought it), is downloaded; it opens behind the
        // trial licence check, which the licence server's stand-in refuses: its message shows, no reader starts.
        assertTrue(SdkInitializer.requireSdk().shelf.contains("res-1001"))
        // findFullOrTrial on a new config finds the trial entry; its fileId and the file on disk
        // show that the trial was downloaded, not the full book.
        val trial = SdkInitializer.createSdkConfig().findFullOrTrial("res-1001")!!
        assertEquals("trial-res-1001", trial.fileId)
        assertTrue(java.io.File(trial.getLocalFilePath()).isFile)
        assertEquals(refusal, ShadowToast.getTextOfLatestToast()?.toString())
        // One more idle gives a reader time to be started, if one were; none is.
        AppHost.idle(1)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun readingANoteOfABoughtBookDownloadsTheFullBookAndOpensItAtTheNote() {
        // The loop uses peekNextStartedActivity, which does not remove the intent, so the reader's
        // intent is still there to be taken after it.
        val activity = readANoteOfABookNotOnTheShelf(bought = true)
        val end = System.currentTimeMillis() + 20_000
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) AppHost.idle(1)
        val reader = shadowOf(activity).nextStartedActivity
        assertEquals(com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity::class.java.name, reader?.component?.className)
        // BookId carries the book's file id, not its resource id; the note extra lets the reader
        // open at that note.
        assertEquals("file-res-1001", reader!!.getStringExtra("BookId"))
        assertTrue(reader.getStringExtra("NoteEntity")!!.contains("山间的风"))
    }

    // ---- the "mine" tab

    @Test
    fun mineTabShowsTheNoteCountAndItsEntriesOpenTheirScreens() {
        saveNote("山间的风", "")
        // One favourite on u1's account, which the tab is expected to show as "1本" once it loads.
        backend.users.account("u1").favorites[1001] = UserData.Entry(1001, 1, 1, 10)
        val home = AppHost.launch(HomeMainActivity::class.java).get()
        // After the tab switch the fragment is found among the activity's fragments; single()
        // fails if there are none or several.
        home.switchTab(HomeTab.MINE)
        AppHost.idle(1)
        val mine = home.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        assertEquals(View.VISIBLE, mine.requireView().findViewById<View>(R.id.mine_user_info_LinerLayout).visibility)
        // One saved note, so the note count row shows the count format filled with 1.
        assertEquals(AppHost.app.getString(R.string.format_text_count_note).format(1), mine.noteCountLayout.dataTextView.text.toString())
        // The favourite count comes from the server when the tab loads.
        assertEquals("1本", mine.favoriteItemLayout.dataTextView.text.toString())
        // Each row and each tab of the bottom bar shows its word.
        assertEquals(AppHost.app.getString(R.string.lbl_orders), mine.requireView().findViewById<com.pelnetec.talnenia.ui.widgets.WidgetMineItemLayout>(R.id.mine_order_Layout).titleTextView.text.toString())
        assertEquals(AppHost.app.getString(R.string.lbl_redeem), mine.requireView().findViewById<com.pelnetec.talnenia.ui.widgets.WidgetMineItemLayout>(R.id.mine_redeem_ItemLayout).titleTextView.text.toString())
        // The bottom bar belongs to the activity, so it is looked up on home, not on the
        // fragment's view.
        assertEquals(AppHost.app.getString(R.string.lbl_store), home.findViewById<com.ralterix.lib.widget.group.GroupImageTextLayout>(R.id.bottom_tab_book_store_Layout).text.toString())

        // Clicks a view of the tab and gives the class of the activity it started, or null; each
        // call removes that intent, so the checks below do not see each other's intents.
        fun opened(id: Int): String? {
            mine.requireView().findViewById<View>(id).performClick()
            return shadowOf(home).nextStartedActivity?.component?.className
        }
        assertEquals(BookNoteCountActivity::class.java.name, opened(R.id.mine_note_count_Layout))
        assertEquals(HelpCenterActivity::class.java.name, opened(R.id.mine_feedback_ItemLayout))
        assertEquals(NotificationCenterActivity::class.java.name, opened(R.id.home_mine_notification_ImageView))
    }

    // ---- helpers (the host's side)

    /** What the store home does on start: fetch the notifications published since the last one stored. */
    private fun fetchNotifications() {
        // fetchAllNotificationData is a suspend function, so runBlocking waits until the notices
        // are stored.
        runBlocking { SdkInitializer.requireSdk().syncClient.fetchAllNotificationData() }
    }

    /** A feedback thread of the signed-in user with one message of theirs, as the backend holds it. */
    private fun seedFeedback(text: String): UserData.Feedback {
        // The id comes from nanoTime, so threads seeded within one test get different ids; the
        // message's id is the thread id plus one.
        val thread = UserData.Feedback(System.nanoTime() / 1000, System.currentTimeMillis())
        thread.messages += buildJsonObject {
            put("id", thread.feedbackId + 1); put("feedbackId", thread.feedbackId); put("messageType", 1)
            put("messageText", text); put("createTime", thread.createTime)
        }
        // Always added to u1, the user setUp signs in, whatever user is signed in at the time.
        backend.users.account("u1").feedback += thread
        return thread
    }


    /** A new note on the book res-1001, stored as the reader stores one (a new note has no id yet); its id. */
    private fun saveNote(quote: String, text: String): String {
        // An empty dataId marks a new note; saveNote fills in the id on this same object, which is
        // read back below.
        val note = NoteEntity().apply {
            dataId = ""; resourceId = "res-1001"; pagePath = "chapter-1.xhtml"; summary = quote; noteText = text
            // The word offsets span exactly the quote's length from position 10.
            wordStartOffset = 10; wordEndOffset = 10 + quote.length
        }
        assertTrue(SdkInitializer.api().saveNote(note))
        return note.dataId!!
    }

    /**
     * The !! fails the test if the note cannot be read back.
     */
    private fun noteOf(dataId: String): NoteEntity = SdkInitializer.api().getNote(dataId, 0)!!

    /** The book's notes as the note count list opens them (its row's tap). */
    private fun openBookNoteDetail(): BookNoteDetailActivity {
        // The first row is tapped, which assumes the notes saved belong to one book.
        val list = AppHost.launch(BookNoteCountActivity::class.java).get()
        layOut(list.dataRecyclerView)
        list.dataRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The intent started by the row's tap is replayed, so the detail screen gets the extra the
        // count list built.
        val activity = AppHost.launch(BookNoteDetailActivity::class.java, shadowOf(list).nextStartedActivity).get()
        return activity
    }

    /**
     * A user of its own (the SDK keeps each user's shelf for the JVM), who has [bought] the book res-1001 or not, taps
     * the read icon of a note on the book, not on the shelf or the device, and agrees to download it; the notes screen.
     */
    private fun readANoteOfABookNotOnTheShelf(bought: Boolean): BookNoteDetailActivity {
        app.tts4.BaseActivity.foregroundStarted = false // a new app starts in the background; the flag outlives the last test's app
        // A new user id from nanoTime gives an empty shelf, even though the SDK keeps earlier
        // users' shelves.
        val userId = "u" + System.nanoTime()
        AppHost.signIn(backend, userId)
        // The purchase goes on this user's account, and only when bought is true.
        if (bought) backend.users.account(userId).purchases += UserData.Purchase(1001, 10001, 1_700_000_000L, 300)
        // The note is saved after the sign-in, so it belongs to the new user.
        saveNote("山间的风", "想起故乡")
        val activity = openBookNoteDetail()
        val list = activity.findViewById<RecyclerView>(R.id.book_note_detail_data_RecyclerView)
        layOut(list)
        (list.getChildViewHolder(list.getChildAt(0)) as app.booknote.NoteDetailHolder).readImageView.performClick()
        // The read icon asks whether to download the book; the positive button agrees, and the
        // download goes on in the background after this returns.
        val ask = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        return activity
    }

    /** The note detail dialog as a tap on the quote of the note [quote] in the book's note list opens it. */
    private fun openNoteDialog(activity: BookNoteDetailActivity, quote: String): NoteDetailDialog {
        val list = activity.findViewById<RecyclerView>(R.id.book_note_detail_data_RecyclerView)
        layOut(list)
        // Only laid-out rows are searched, and the first whose texts contain the quote is taken.
        val holder = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<app.booknote.NoteDetailHolder>().first { holder -> textsOf(holder.itemView).any { it.contains(quote) } }
        // Tapping the summary shows the dialog through a fragment transaction, which is committed
        // once the looper is idled; the dialog is then found by its tag.
        holder.summaryTextView.performClick()
        AppHost.idle(1)
        return activity.supportFragmentManager.findFragmentByTag("NoteViewDialogFragment") as NoteDetailDialog
    }

    private fun layOut(view: View) {
        // Exact 1080 by 1920 specs make the list lay out rows for that height, so the holders
        // looked up above exist.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /**
     * Depth-first over the view tree: any TextView (buttons and edit texts included) gives its
     * text, groups give their children's texts in child order, and other views give nothing.
     */
    private fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Reads the title bar's text view, as shown.
     */
    private fun CommTopTitleLayout.findTitleText(): String = titleTextView.text.toString()
}
