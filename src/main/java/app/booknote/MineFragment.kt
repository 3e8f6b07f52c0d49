/*
 * Drives the profile tab of the home screen. It inflates the layout, binds click and
 * pull-to-refresh listeners, and fills the header, book, note and notification figures from the
 * account session and the local shelf store. loadData is the central refresh: onViewCreated,
 * onResume, pull-to-refresh and the EventBus login and account events all reach it, and it checks
 * the session first, falling back to showLoggedOutState. Work that needs the view runs in the view
 * lifecycle scope, so it is dropped while no view exists. EventBus registration is made in
 * onCreateView and undone in onDestroyView.
 */
package app.booknote

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

import actions.ReaderCallback

import app.analytics.CopyEvent
import app.analytics.MailLaunchResult
import app.analytics.SharedFlagHolder
import app.bridge.CallbackAdapter
import app.compat.AndroidUtils
import app.constants.DataStatus
import app.entity.UserProfile
import app.event.FavoriteChangedEvent
import app.event.FeedbackReadEvent
import app.event.FlagWrapper
import app.event.LoginEvent
import app.event.ReaderEvent
import app.event.StateMarker
import app.event.SyncShelfFinishEvent
import events.UpgradeRedDotChangeEvent
import app.image2.ImageUtils
import v9.Logger2
import app.prefs.PreferenceEditor
import app.qrlogin.ScannerMode
import app.shelf.ShelfFilter
import app.sync.SyncLauncher
import app.sync.SyncTrigger
import app.sync3.ShelfRepository as UserRepository
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.tts4.TrackedFragment
import ui.toast.ToastUtils
import launchtasks.UpgradeState
import app.update.ApkUpdater
import app.userdata.ShelfQuery as NoteCountQuery
import app.userdata.RowMappingFunction
import app.util9.AppUtil
import app.util9.CoverUtils

import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.DotView
import com.microsoft.clarity.Clarity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.DrmLoginFlow
import com.pelnetec.talnenia.ui.EditAccountActivity
import com.pelnetec.talnenia.ui.SettingActivity
import com.pelnetec.talnenia.ui.account.OrderListActivity
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.user.BookNoteCountActivity
import com.pelnetec.talnenia.ui.user.CouponCenterActivity
import com.pelnetec.talnenia.ui.user.FavoriteBookListActivity
import com.pelnetec.talnenia.ui.user.PurchasedBookListActivity
import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity
import com.pelnetec.talnenia.ui.user.feedback.HelpCenterActivity
import com.pelnetec.talnenia.ui.user.notification.NotificationCenterActivity
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import com.pelnetec.talnenia.ui.widgets.WidgetMineItemLayout

import kotlinx.coroutines.launch

import api.RefreshLayout as f_2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import listener.OnRefreshListener as b_2

/**
 * Home "mine" tab showing the profile, counts and entries, and routing taps. Refreshes come from
 * view lifecycle, EventBus events and the pull-to-refresh callback onRefresh().
 */
class MineFragment : TrackedFragment(),View.OnClickListener,b_2{

    private lateinit var avatarImageView:ImageView
    private lateinit var notificationImageView:ImageView
    private lateinit var qrLoginImageView:ImageView
    lateinit var notificationCountDotView:DotView
    private lateinit var nickNameTextView:TextView
    lateinit var boughtBookLayout:WidgetMineItemLayout//已购书籍
    private lateinit var orderItemLayout:WidgetMineItemLayout//我的订单
    lateinit var favoriteItemLayout:WidgetMineItemLayout//我的收藏
    private lateinit var settingLayout:WidgetMineItemLayout//应用设置
    private lateinit var feedbackLayout:WidgetMineItemLayout//意见反馈
    lateinit var noteCountLayout:WidgetMineItemLayout//笔记数
    private lateinit var couponLayout:WidgetMineItemLayout//优惠券
    private lateinit var redeemLayout: WidgetMineItemLayout//兑换书籍
    private lateinit var versionTextView:TextView//App版本
    private lateinit var editAccountTextView:TextView//编辑用户资料
    private lateinit var refreshLayout:SmartRefreshLayout
    private lateinit var mailTextView:TextView
    lateinit var feedbackFlagView:DotView
    private lateinit var settingUpgradeFlagView:DotView
    private lateinit var notLoginLinerLayout:View
    private lateinit var userInfoLinerLayout:View
    private lateinit var registerButton:Button
    private lateinit var loginButton:Button
    private var callbackAdapter: CallbackAdapter? = null
    /** Set by the home activity; the badge refresh tells the activity through it. */
    var actionCallback: ReaderCallback? = null
    /**
     * Format strings filled in onCreate, which runs before onCreateView, so every later formatting
     * call finds them set. Each takes one count: the note format gets a Long such as 12L, and the
     * book format gets an Int.
     */
    private lateinit var formatCountBook:String
    private lateinit var formatCountNote:String

    /**
     * Runs on the main thread because loadData touches views. The event's content is ignored, and
     * the whole tab reloads without a sync trigger.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun OnChangeAccountSuccessEvent(event: FlagWrapper) {
        loadData(null)
    }

    /**
     * The panels are swapped before loadData, so the user section appears at once. loadData then
     * fills it, and if the session reads as logged out it swaps them back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnLoginEvent(loginEvent: LoginEvent) {
        notLoginLinerLayout.visibility=View.GONE
        userInfoLinerLayout.visibility=View.VISIBLE
        loadData(null)
    }

    /**
     * Re-reads the note count when a note sync ends. The count is queried synchronously on the
     * main thread. A null database gives 0, and any thrown error is reported and also shown as 0,
     * so the label is rewritten on every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnSyncNoteFinish(event: ReaderEvent) {
        val noteCount: Long = try {
            (SdkInitializer.createSdkConfig().first as UserRepository).query({ userDatabase ->
                if (userDatabase == null) 0L
                else (NoteCountQuery(userDatabase.queries, DataStatus.NORMAL.value, RowMappingFunction(1)).executeAsOne() as Number).toLong()
            }, true)
        } catch (e: Throwable) { ErrorReporter2.reportError(e); 0L }
        updateNoteCount(noteCount)
    }

    /**
     * Recounts bought books with shelf filter 28 after a shelf sync. A failing count is reported
     * and written as 0 through the book format rather than leaving the old figure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doOnSyncShelfFinish(event: SyncShelfFinishEvent) {
        boughtBookLayout.setDataText(formatCountBook.format(try { ((SdkInitializer.createSdkConfig().first as UserRepository).countBooks(ShelfFilter(28), true) as Number).toInt() } catch (e: Throwable) { ErrorReporter2.reportError(e); 0 }))
    }

    /**
     * The format strings are resolved here rather than in onCreateView, so they exist from the
     * moment the fragment is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        formatCountBook=getString(R.string.format_text_count_book)
        formatCountNote=getString(R.string.format_text_count_note)
    }

    /**
     * This is the only shown caller that passes a trigger, so only a pull asks SyncLauncher to
     * run. loadData closes the refresh header on every path.
     */
    override fun onRefresh(layout: f_2) {
        loadData(SyncTrigger.USER_REFRESH)
    }

    /**
     * Every view is bound before any listener or EventBus registration, because clicks and event
     * handlers read these lateinit fields. Reading one before this point throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=inflater.inflate(R.layout.fragment_home_mine_layout,container,false)

        mailTextView=view.findViewById(R.id.mine_app_mail)
        refreshLayout=view.findViewById(R.id.mine_root_container_Layout)
        avatarImageView=view.findViewById(R.id.mine_avatar_ImageView)
        notificationImageView=view.findViewById(R.id.home_mine_notification_ImageView)
        qrLoginImageView=view.findViewById(R.id.home_mine_qr_login_ImageView)
        val qrScanEnabled = SdkInitializer.requireSdk().account.session.qrScanEnabled
        val loggedIn = SdkInitializer.requireSdk().account.session.isLoggedIn()
        // The mode is HIDDEN when QR scanning is off, OPEN_LOGIN when scanning is on but nobody is
        // logged in, and OPEN_SCANNER otherwise. Only HIDDEN removes the icon. This is decided
        // once per view, while onClick recomputes the mode at tap time.
        qrLoginImageView.visibility = if ((if (!qrScanEnabled) ScannerMode.HIDDEN else if (!loggedIn) ScannerMode.OPEN_LOGIN else ScannerMode.OPEN_SCANNER) == ScannerMode.HIDDEN) View.GONE else View.VISIBLE
        notificationCountDotView=view.findViewById(R.id.home_mine_notification_count_DotView)
        couponLayout=view.findViewById(R.id.mine_coupon_Layout)
        redeemLayout=view.findViewById(R.id.mine_redeem_ItemLayout)
        nickNameTextView=view.findViewById(R.id.mine_nickname_TextView)
        boughtBookLayout=view.findViewById(R.id.mine_book_Layout)
        favoriteItemLayout=view.findViewById(R.id.mine_favorite_Layout)
        orderItemLayout= view.findViewById(R.id.mine_order_Layout)
        noteCountLayout=view.findViewById(R.id.mine_note_count_Layout)
        settingLayout=view.findViewById(R.id.mine_setting_ItemLayout)
        versionTextView=view.findViewById(R.id.mine_app_version_TextView)
        editAccountTextView=view.findViewById(R.id.mine_edit_account_TextView)
        feedbackLayout=view.findViewById(R.id.mine_feedback_ItemLayout)
        feedbackFlagView=view.findViewById(R.id.mine_feedback_flag_DotView)
        settingUpgradeFlagView=view.findViewById(R.id.mine_setting_upgrade_flag_DotView)
        notLoginLinerLayout=view.findViewById(R.id.mine_not_login_LinerLayout)
        userInfoLinerLayout=view.findViewById(R.id.mine_user_info_LinerLayout)
        registerButton=view.findViewById(R.id.sso_register_Button)
        loginButton=view.findViewById(R.id.sso_login_Button)

        view.findViewById<CommTopTitleLayout>(R.id.home_mine_top_title_layout).setLeftTitle(getString(R.string.title_home_mine))
        // The version name is prefixed with V, so a version name 3.2.1 shows as V3.2.1.
        versionTextView.text="V"+AppUtil.getVersionName()
        avatarImageView.setOnClickListener(this)
        boughtBookLayout.setOnClickListener(this)
        orderItemLayout.setOnClickListener(this)
        notificationImageView.setOnClickListener(this)
        qrLoginImageView.setOnClickListener(this)
        favoriteItemLayout.setOnClickListener(this)
        noteCountLayout.setOnClickListener(this)
        feedbackLayout.setOnClickListener(this)
        settingLayout.setOnClickListener(this)
        // The fragment itself is the refresh listener, so a pull calls onRefresh.
        refreshLayout.setOnRefreshListener(this)
        mailTextView.setOnClickListener(this)
        couponLayout.setOnClickListener(this)
        redeemLayout.setOnClickListener(this)
        registerButton.setOnClickListener(this)
        loginButton.setOnClickListener(this)
        editAccountTextView.setOnClickListener(this)
        // Checked here and again in each onResume, so a pending forced upgrade is offered whenever
        // the tab's view is built or comes back.
        checkForceUpgrade()
        // Registered only after all views are bound, because subscriber methods touch them on
        // delivery. onDestroyView unregisters; without that, EventBus rejects a second
        // registration of the same subscriber.
        EventBus.getDefault().register(this)

        Clarity.maskView(view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Unregistering here pairs with onCreateView, so no event reaches the destroyed views. Any
        // open update dialog is dismissed together with the view.
        ApkUpdater.dismissUpdateDialog()
    }

    /**
     * Favorite changes, feedback reads, notification reads and the tab becoming visible each only
     * recheck the notification dot. When no view exists, the scope is null and the event is
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFavoriteChangeEvent(onFavoriteChangeEvent: FavoriteChangedEvent) {
        viewLifecycleScope()?.launch(ErrorReporter2.exceptionHandler) { refreshNotificationState() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedbackReadEvent(onFeedbackReadEvent: FeedbackReadEvent) {
        viewLifecycleScope()?.launch(ErrorReporter2.exceptionHandler) { refreshNotificationState() }
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only when the tab becomes visible and a user is logged in.
        if (!hidden && SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            viewLifecycleScope()?.launch(ErrorReporter2.exceptionHandler) { refreshNotificationState() }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotificationReadEvent(notificationReadEvent:StateMarker) {
        viewLifecycleScope()?.launch(ErrorReporter2.exceptionHandler) { refreshNotificationState() }
    }

    /**
     * On every resume, the notification dot and the upgrade dot are redrawn. The account area is
     * then reloaded unless onViewCreated has just loaded it, and a forced upgrade is checked.
     */
    override fun onResume() {
        super.onResume()
        refreshNotificationState()
        settingUpgradeFlagView.visibility = if (UpgradeState.hasUpgradeDot()) View.VISIBLE else View.GONE
        // Consumes the one-shot flag set in onViewCreated. The first resume after a view is built
        // skips both the logged-out reset and loadData, so the data is not loaded twice; later
        // resumes reload.
        if (skipNextResumeRefresh) {
            skipNextResumeRefresh = false
        } else if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            showLoggedOutState()
        } else {
            loadData(null)
        }
        checkForceUpgrade()
    }

    /**
     * True only between onViewCreated and the next onResume. It starts false, so a resume without
     * a freshly built view reloads.
     */
    private var skipNextResumeRefresh = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before loadData, so the onResume that follows view creation does not repeat the
        // load.
        skipNextResumeRefresh = true
        loadData(null)
    }

    /**
     * Null before the first view is created and after it is destroyed, because the live data holds
     * no owner then. Every caller uses ?.launch, so work is skipped in that window.
     */
    fun viewLifecycleScope(): LifecycleCoroutineScope? {
        return viewLifecycleOwnerLiveData.value?.lifecycleScope
    }

    fun refreshNotificationState() {
        // The dot is hidden first, and nothing else in this method shows it, so it stays hidden
        // unless the coroutine launched next shows it. Errors go to the shared exception handler.
        notificationCountDotView.visibility = View.GONE
        viewLifecycleScope()?.launch(ErrorReporter2.exceptionHandler) {
            HomeViewUpdater(0, this@MineFragment).run()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeRedDotChangeEvent(event: UpgradeRedDotChangeEvent) {
        // Reads the current upgrade state rather than the event's content, the same check that
        // onResume makes.
        settingUpgradeFlagView.visibility = if (UpgradeState.hasUpgradeDot()) View.VISIBLE else View.GONE
    }

    fun checkForceUpgrade() {
        // The flag defaults to false when absent. The activity is captured now, so the delayed
        // update check uses the activity present at call time. Nothing is posted when the fragment
        // has no activity.
        if (PreferenceEditor.getInstance().preferences.getBoolean("ForceUpgrade", false)) {
            activity?.let { Handler(Looper.getMainLooper()).postDelayed({ ApkUpdater.checkUpdate(it) }, 300L) }
        }
    }
    override fun onClick(v: View) {
        // Views are matched by equality against the bound fields in order. A view needs its own
        // branch here, or it falls through to else.
        when(v){
            feedbackLayout -> {
                //意见反馈
                startActivity(Intent(requireActivity(), HelpCenterActivity::class.java))
            }
            settingLayout -> {
                //应用设置
                val intent = Intent(activity, SettingActivity::class.java)
                startActivity(intent)
            }
            loginButton -> {
                //登录
                //判断是否登陆
                viewLifecycleScope()?.let { scope ->
                    val context = requireContext()
                    // The login path passes false and the register path true. The context is read
                    // before launch, so the coroutine never calls requireContext.
                    val callback: (Intent) -> Unit = { startActivity(it) }
                    val intent = Intent()
                    // The coroutine runs in the view lifecycle scope, so it is cancelled together
                    // with the view.
                    scope.launch(ErrorReporter2.exceptionHandler) { DrmLoginFlow().completeSsoLogin(callback, context, intent, false) }
                }
            }
            registerButton -> {
                //注册
                //判断是否登陆
                viewLifecycleScope()?.let { scope ->
                    val context = requireContext()
                    val callback: (Intent) -> Unit = { startActivity(it) }
                    val intent = Intent()
                    scope.launch(ErrorReporter2.exceptionHandler) { DrmLoginFlow().completeSsoLogin(callback, context, intent, true) }
                }
            }
            editAccountTextView -> {
                //编辑
                val intent = Intent(activity, EditAccountActivity::class.java)
                startActivity(intent)
            }
            notificationImageView -> {
                //通知
                startActivity(Intent(requireActivity(), NotificationCenterActivity::class.java))
            }
            qrLoginImageView -> {
                // Recomputed at tap time from the live session, so a user who logged in after the
                // view was built reaches the scanner. HIDDEN does nothing.
                val qrScanEnabled = SdkInitializer.requireSdk().account.session.qrScanEnabled
                val loggedIn = SdkInitializer.requireSdk().account.session.isLoggedIn()
                when (if (!qrScanEnabled) ScannerMode.HIDDEN else if (!loggedIn) ScannerMode.OPEN_LOGIN else ScannerMode.OPEN_SCANNER) {
                    ScannerMode.HIDDEN -> Unit
                    ScannerMode.OPEN_LOGIN -> {

                        SSOLoginActivity.startLogin(requireActivity())
                    }
                    ScannerMode.OPEN_SCANNER -> {
                        //二维码登录入口
                        startActivity(Intent(requireActivity(), QrLoginActivity::class.java))
                    }
                }
            }
            mailTextView -> {
                // Prefers a mail app. When none resolves, the address is copied to the clipboard,
                // a toast confirms it, and onClick returns before the launch is tried.
                val ctx: Context = requireActivity()
                val flag = SharedFlagHolder.flagFactory
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:service@support.example"))
                if (intent.resolveActivity(ctx.packageManager) == null) {
                    val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("service@support.example", "service@support.example"))
                    ToastUtils.showShortToast(R.string.customer_service_email_copied)
                    flag.reportMailHandled(CopyEvent.COPIED, MailLaunchResult.NO_MAIL_APP, null)
                    return
                }
                // The launch is still guarded. An ActivityNotFoundException leads to the same
                // clipboard fallback, reported as LAUNCH_FAILED with a reason, whereas the no-app
                // path reports NO_MAIL_APP with no reason.
                try {
                    ctx.startActivity(intent)
                    flag.reportMailHandled(CopyEvent.OPENED, MailLaunchResult.MAIL_APP, null)
                } catch (e: ActivityNotFoundException) {
                    Logger2.warn("CustomerServiceMail", "邮件应用不可用，改为复制客服邮箱：" + e.javaClass.simpleName)
                    val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("service@support.example", "service@support.example"))
                    ToastUtils.showShortToast(R.string.customer_service_email_copied)
                    flag.reportMailHandled(CopyEvent.COPIED, MailLaunchResult.LAUNCH_FAILED, "intent#not_found")
                }
            }
            else -> {
                // Every view without its own branch (avatar, bought books, orders, favorites,
                // notes, coupons, redeem) ends up here. When logged out, the action goes to the
                // login screen and runs once login succeeds. When logged in, it runs right away.
                val afterLoginCheck = { openEntry(v) }
                // afterLoginCheck holds the tapped view, so after login openEntry still knows
                // which entry was meant.
                if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
                    SSOLoginActivity.startLogin(requireActivity(), afterLoginCheck)
                } else {
                    afterLoginCheck.invoke()
                }
            }
        }
    }

    /** Opens the screen behind an entry that needs a logged-in user. */
    private fun openEntry(view: View) {
        // Compares against the current bound fields, the same equality onClick uses. For a screen
        // to open after login, the tapped view must still be one of them.
        if (view == favoriteItemLayout) {
            startActivity(Intent(requireActivity(), FavoriteBookListActivity::class.java))
        } else if (view == couponLayout) {
            startActivity(Intent(requireActivity(), CouponCenterActivity::class.java))
        } else if (view == redeemLayout) {
            startActivity(Intent(requireActivity(), RedeemBookActivity::class.java))
        } else if (view == orderItemLayout) {
            startActivity(Intent(activity, OrderListActivity::class.java))
        } else if (view == boughtBookLayout) {
            startActivity(Intent(activity, PurchasedBookListActivity::class.java))
        } else if (view == noteCountLayout) {
            startActivity(Intent(activity, BookNoteCountActivity::class.java))
        }
        // The avatar opens nothing from here.
    }

    /**
     * When logged out, the logged-out panel is drawn, the refresh header is closed and the method
     * returns, so a pull never stays spinning. When logged in, the dot is rechecked and a
     * coroutine redraws the cached user, may start a sync and runs updaters 1 to 3 in order.
     * Meanwhile the note count is read and drawn synchronously.
     */
    fun loadData(syncTrigger: SyncTrigger?) {
        if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            showLoggedOutState()
            refreshLayout.closeHeaderOrFooter()
            return
        }
        refreshNotificationState()
        viewLifecycleScope()?.launch(ErrorReporter2.exceptionHandler) {
            currentUser?.let { showUserInfo(it) }
            // Only a non-null trigger starts a sync, and among the shown callers only onRefresh
            // passes one. Other reloads read local data.
            if (syncTrigger!=null){
                // stop=false (re)starts the sync for the current user.
                SyncLauncher.stopSync(requireContext(), false)
            }
            // Then the favourite count, the feedback flag and the profile from the server.
            HomeViewUpdater(1, this@MineFragment).run()
            HomeViewUpdater(2, this@MineFragment).run()
            HomeViewUpdater(3, this@MineFragment).run()
        }
        // Same query as doOnSyncNoteFinish: a null database and a thrown error both give 0.
        val noteCount: Long = try {
            (SdkInitializer.createSdkConfig().first as UserRepository).query({ userDatabase ->
                if (userDatabase == null) 0L
                else (NoteCountQuery(userDatabase.queries, DataStatus.NORMAL.value, RowMappingFunction(1)).executeAsOne() as Number).toLong()
            }, true)
        } catch (e: Throwable) { ErrorReporter2.reportError(e); 0L }
        updateNoteCount(noteCount)
        // Closed without waiting for the coroutine, so the header stops once the synchronous part
        // is done.
        refreshLayout.closeHeaderOrFooter()
    }

    /**
     * Has three outcomes. Logged out hides the figure. While SyncLauncher has active tasks, the
     * syncing label replaces the count. Otherwise the count is formatted, so 12 fills
     * formatCountNote with 12. The session check is repeated here because event handlers call this
     * method directly.
     */
    fun updateNoteCount(noteCount: Long) {
        if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            noteCountLayout.dataTextView.visibility = View.GONE
            return
        }

        if (SyncLauncher.hasActiveTasks()) {
            noteCountLayout.dataTextView.visibility = View.VISIBLE
            noteCountLayout.dataTextView.text = AndroidUtils.getString(R.string.syncing)
        } else {
            noteCountLayout.dataTextView.visibility = View.VISIBLE
            noteCountLayout.setDataText(formatCountNote.format(noteCount))

        }
    }

    fun showUserInfo(user: UserProfile){
        try {
            // currentUser is set first, so the cache keeps the user even if a later step throws.
            // Any Exception from the view updates or the avatar load is printed and logged but not
            // rethrown.
            currentUser=user
            notLoginLinerLayout.visibility=View.GONE
            userInfoLinerLayout.visibility=View.VISIBLE
            CoverUtils.loadCover(avatarImageView, user.avatarUrl, R.drawable.ic_default_avatar)
            nickNameTextView.text=user.nickName
            // Same book count as doOnSyncShelfFinish. Its own failures become 0 and never reach
            // the outer catch.
            boughtBookLayout.setDataText(formatCountBook.format(try { ((SdkInitializer.createSdkConfig().first as UserRepository).countBooks(ShelfFilter(28), true) as Number).toInt() } catch (e: Throwable) { ErrorReporter2.reportError(e); 0 }))
        }catch (e: Exception) {
            e.printStackTrace()
            SdkInitializer.requireSdk().logger.logException(AndroidUtils.buildCallerTag(), e)
        }
    }

    /**
     * Blanks the figures and the name and shows the sign-in panel. This method does not touch
     * currentUser.
     */
    fun showLoggedOutState() {
        favoriteItemLayout.setDataText("")
        noteCountLayout.dataTextView.visibility = View.GONE
        boughtBookLayout.setDataText("")
        couponLayout.setDataText("")
        nickNameTextView.text = ""
        ImageUtils.loadTransformedImage(avatarImageView, "", R.drawable.ic_default_avatar, null)
        notLoginLinerLayout.visibility = View.VISIBLE
        userInfoLinerLayout.visibility = View.GONE
    }

    companion object {
        /**
         * Held in the companion, so it is shared by every instance and survives recreation of the
         * fragment. loadData redraws from it before anything else arrives. Only showUserInfo
         * sets a user; logging out clears it.
         */
        var currentUser: UserProfile?=null
    }
}
