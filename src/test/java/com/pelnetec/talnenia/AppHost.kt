package com.pelnetec.talnenia

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import app.api.ApiHolder
import app.entity.UserProfile
import app.tts4.AccountTokenStore
import app.tts4.SdkInitializer
import app.vault.TokenStore
import backend.LocalBackend
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.base.SplashActivity
import com.pelnetec.talnenia.entity.Token
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The host's side of a test: what Android and the user do before a screen runs. The program itself runs as it
 * does from its start (the manifest's APP, the SDK started as SplashActivity starts it after the agreement).
 */
object AppHost {

    val app: APP get() = RuntimeEnvironment.getApplication() as APP

    /** The user has agreed at the first start: the splash then starts the SDK (SplashActivity.proceed). */
    @JvmStatic
    fun agreed(): APP {
        app.getSharedPreferences(SplashActivity.PREFS, Context.MODE_PRIVATE).edit().putBoolean(SplashActivity.KEY_AGREED, true).commit()
        app.startSdk()
        bindServices(app)
        forgetFileProviderRoots()
        return app
    }

    /**
     * Compose's UI dispatcher lives for the JVM, the main looper's messages for a test: when a test ends while the
     * dispatcher waits for the callback it posted, Robolectric drops that message, the dispatcher's flags stay set and
     * it never posts again, so no screen of a later test redraws (as after ReaderScreensTest). Its callback is posted again.
     */
    @JvmStatic
    fun resumeComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        val callback = field("dispatchCallback").get(dispatcher)
        if (field("scheduledTrampolineDispatch").getBoolean(dispatcher)) (field("handler").get(dispatcher) as Handler).post(callback as Runnable)
        if (field("scheduledFrameDispatch").getBoolean(dispatcher)) dispatcher.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
    }

    /**
     * Each test's app has a data folder of its own, as a new install would; FileProvider keeps the folders of its
     * paths per process (per JVM here), so those of an earlier test are dropped.
     */
    private fun forgetFileProviderRoots() {
        val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        val roots = cache.get(null) as HashMap<*, *>
        synchronized(roots) { roots.clear() }
    }

    /** Points the app's "api_host", "bible_endpoint" (the /v2 calls) and "auth_server_host" (the auth server) settings in [store] at [backend]. */
    @JvmStatic
    fun pointAt(store: PublicationProfileStore, backend: LocalBackend) {
        store.setString("api_host", backend.baseUrl)
        store.setString("bible_endpoint", backend.baseUrl)
        store.setString("auth_server_host", backend.baseUrl)
    }

    /** Starts the backend stand-in on this machine and points the app's settings at it. */
    @JvmStatic
    fun backend(): LocalBackend {
        val backend = LocalBackend().start()
        settings().forEach { pointAt(it, backend) }
        return backend
    }

    /** A signed-in user: the session that a login would have stored, known to [backend]. */
    @JvmStatic
    fun signIn(backend: LocalBackend, userId: String = "u1", name: String = "Tester") {
        val token = "token-$userId"
        backend.addSession(token, userId)
        val stored = Token(accessToken = token, expiredIn = 86_400f, refreshToken = "refresh-$userId",
            refreshTokenExpiredIn = 30 * 86_400f, userId = userId).toJsonString()
        AccountTokenStore(app).write(stored)
        sdkStores()?.let { (it.third as TokenStore).write(stored) }
        settings().forEach { it.setString("user_info", ApiHolder.json.encodeToString(UserProfile.serializer(), UserProfile(userId = userId, name = name))) }
    }

    /**
     * This Application's settings and the SDK's. The SDK is made once per JVM, on the first test's Application (in
     * the app, once per process): from the second test on, its stores are that Application's, not this test's.
     */
    private fun settings(): List<PublicationProfileStore> =
        listOfNotNull(PublicationProfileStore(app.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE)),
            sdkStores()?.first as PublicationProfileStore?)

    private fun sdkStores() = try {
        SdkInitializer.requireSdk().config.userSettings
    } catch (notYet: UninitializedPropertyAccessException) {
        null
    }

    /** Starts [type] as Android would for [intent] (or a plain one) and lets its first work run. */
    @JvmStatic
    @JvmOverloads
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        val controller = Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup()
        idle()
        return controller
    }

    /** Runs what the main thread has queued, and work that background threads post back, for [seconds]. */
    @JvmStatic
    @JvmOverloads
    fun idle(seconds: Long = 2) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** The services that [bindServices] created, by class name. */
    private val services = HashMap<String, Service>()

    /** Robolectric does not run a service that a screen starts: each intent started since is handed to its service. */
    @JvmStatic
    fun startServices() {
        val shadow = Shadows.shadowOf(app)
        while (true) {
            val intent = shadow.nextStartedService ?: break
            services[intent.component?.className]?.onStartCommand(intent, 0, 1)
        }
    }

    /**
     * Robolectric does not start a service that a screen binds to: each service that the manifest declares is
     * created here and its binder handed to the screens that bind to it.
     */
    @JvmStatic
    fun bindServices(app: Application) {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES)
        for (service in info.services.orEmpty()) {
            val type = try {
                Class.forName(service.name)
            } catch (leftOut: ClassNotFoundException) {
                continue // a file that the README lists as left out of the build
            }
            if (!Service::class.java.isAssignableFrom(type)) continue
            @Suppress("UNCHECKED_CAST")
            val created = Robolectric.buildService(type as Class<out Service>).create().get()
            services[service.name] = created
            val name = ComponentName(app, service.name)
            val bind = Intent().setComponent(name)
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, created.onBind(bind))
        }
    }
}
