package com.xh.gqstu

import android.Manifest
import android.app.Application
import android.os.Environment
import android.os.Looper
import com.xh.android.bean.RequestFailBean
import com.xh.common.app.AppDatabaseFileObserver
import com.xh.common.app.AppManager
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.databaseapi.greendao.GreenDaoHelper
import com.xh.common.manager.UserManager
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.networkapi.listener.AbstractOnApiListener
import com.xh.common.utils.FileUtils
import com.xh.gqstu.main.model.WelcomeModel
import com.xh.gqstu.main.ui.MainActivity
import com.xh.gqstu.main.ui.WelcomeActivity
import com.xh.standin.StandInServer
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.XHMicroServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.file.WatchService

/**
 * Base of the app's tests: the host (Robolectric) starts GqApplication from the manifest; each test
 * gets a fresh stand-in backend on 127.0.0.1, which the setting xh.server.url points the app at,
 * mounted external storage and the storage permission the app asks for on every screen.
 *
 * The app keeps its process state in statics that Robolectric does not reset (UserManager, MMKV,
 * the greenDAO session, the database file watcher). Each test starts as a new process of the app
 * whose storage permission was granted: the platform's user read, MMKV opened and this user's
 * database opened afresh on this test's storage (by the app's own GreenDaoHelper: schema,
 * migrations, file watcher). For the data the start syncs (config in MMKV, dictionaries,
 * user info, collected questions in the database) call [bootstrap]; to go through the launcher
 * to the home screen, call [startApp].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StandInServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StandInServer.start()
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, server.url())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        UserManager.getInstance().init()
        AppManager.isEnable = true
        MmkvUtils.init(app as XhBaseApplication)
        openDb()
    }

    @After
    fun stopServer() {
        // Before Robolectric deletes this test's storage: a watcher left on it would end a later test.
        closeDb()
        server.stop()
        System.clearProperty(XHMicroServer.SERVER_URL_PROPERTY)
    }

    /** Runs the main looper until [done] holds, so that answers from background threads arrive. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The state the app has after its start: user, MMKV, database, and the start's sync
     * from the stand-in server (WelcomeModel.requestAppConfigs, as WelcomePresenter runs it).
     * Returns the failure bean when the sync failed, null when it succeeded.
     */
    fun bootstrap(): RequestFailBean? {
        UserManager.getInstance().init()
        var done = false
        var failure: RequestFailBean? = null
        WelcomeModel().requestAppConfigs(object : AbstractOnApiListener<String>() {
            override fun onSuccess(data: String?) {
                done = true
            }

            override fun onError(bean: RequestFailBean?) {
                failure = bean ?: RequestFailBean()
                done = true
            }
        })
        waitFor { done }
        return failure
    }

    /**
     * Starts the app as the host does (the manifest's launcher WelcomeActivity) and waits until the
     * start has gone on to MainActivity, which is then created and resumed with its HomeFragment.
     */
    fun startApp(): MainActivity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        check(launcher.component?.className == WelcomeActivity::class.java.name) { "launcher $launcher" }
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, launcher).setup().get()
        waitFor { welcome.isFinishing }
        val next = shadowOf(welcome).nextStartedActivity
        check(next.component?.className == MainActivity::class.java.name) { "started $next" }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** The database file of the signed-in user, where GreenDaoHelper opens it. */
    fun dbFile(): File =
        File(FileUtils.getBaseDatabasePath(), "user_db_${UserManager.getInstance().userId}.db")

    /**
     * Opens the signed-in user's database afresh, as a new process of the app does on its first
     * database use: [before] may first write the file (e.g. a database of an older version).
     */
    fun openDb(before: (File) -> Unit = {}) {
        closeDb()
        UserManager.getInstance().init()
        before(dbFile())
        val constructor = GreenDaoHelper::class.java.getDeclaredConstructor().apply { isAccessible = true }
        val helper = constructor.newInstance()
        holderField().set(null, helper)
        for (name in listOf("collectQuestionTable", "dictionaryBeanTable", "allRelationBeanTable",
                "offLineQuestionTable", "questionContentTable", "userInfoBeanTable")) {
            DBUtil::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Stops the database file watcher and closes the database, as the end of the process does. */
    fun closeDb() {
        val helper = holderField().get(null) as GreenDaoHelper?
        val observerField = AppDatabaseFileObserver::class.java.getDeclaredField("brushFileObserver")
            .apply { isAccessible = true }
        (observerField.get(null) as AppDatabaseFileObserver?)?.let { observer ->
            observer.stopWatching()
            // The host watches through a WatchService of its own, an inotify instance that lives until
            // it is closed (Linux allows 128): its thread is ended first, so that it ends quietly.
            Thread.getAllStackTraces().keys.filter { it.name == "ShadowFileObserver" }.forEach { it.interrupt(); it.join(1000) }
            ReflectionHelpers.getField<WatchService>(Shadow.extract(observer), "watchService").close()
        }
        observerField.set(null, null)
        helper?.daoSession?.database?.let { runCatching { it.close() } }
    }

    private fun holderField() =
        Class.forName(GreenDaoHelper::class.java.name + "\$GreenDaoHelperHolder", true, GreenDaoHelper::class.java.classLoader)
            .getDeclaredField("instance").apply { isAccessible = true }
}
