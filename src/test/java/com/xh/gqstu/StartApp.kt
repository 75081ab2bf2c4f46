package com.xh.gqstu

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.mmkv.MmkvUtils
import com.xh.gqstu.main.ui.MainActivity
import com.xh.standin.StandInServer
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.http.XHMicroServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/**
 * The start command: runs the app under Robolectric the way the device does — the manifest's
 * application (GqApplication) and launcher activity, with the stand-in server and the device
 * platform's stand-ins (signed-in student 10086, no device control) in place — goes on to the home
 * screen and writes a PNG of each screen it reaches (Robolectric's native graphics) into
 * target/screens (or the directory the system property start.out names):
 *     mvn -B test -Dtest=StartApp
 * Not a test of the app's jobs (those are under com.xh.gqstu.*); the name keeps it out of the
 * plain `mvn test` run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
class StartApp {

    private val out = File(System.getProperty("start.out", "target/screens"))
    private var shots = 0

    @Test
    fun start() {
        val server = StandInServer.start()
        System.setProperty(XHMicroServer.SERVER_URL_PROPERTY, server.url())
        try {
            // The tablet: storage mounted, and the storage permission the app asks for granted.
            val app: Application = RuntimeEnvironment.getApplication()
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Robolectric creates the application before it can be granted: what AppApplication does
            // at launch when the permission is already held (open MMKV) is done here.
            MmkvUtils.init(app as XhBaseApplication)
            println("stand-in server: ${server.url()}; application: ${app.javaClass.name}")

            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val welcome = Robolectric.buildActivity(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher)
                .setup().get()
            shoot(welcome, "welcome")
            waitFor { welcome.isFinishing }
            val next = shadowOf(welcome).nextStartedActivity
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            waitFor {
                main.findViewById<RecyclerView>(R.id.contentView)?.adapter?.itemCount ?: 0 > 0
            }
            shoot(main, "home")
            main.findViewById<DrawerLayout>(R.id.dlDrawer).openDrawer(Gravity.START, false)
            shoot(main, "home-drawer")
            println("requests: " + server.received().joinToString("\n  ", "\n  "))
        } finally {
            server.stop()
            System.clearProperty(XHMicroServer.SERVER_URL_PROPERTY)
        }
    }

    private fun shoot(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val view: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        out.mkdirs()
        val file = File(out, "%02d-%s.png".format(++shots, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${activity.javaClass.simpleName} -> ${file.absolutePath}")
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
