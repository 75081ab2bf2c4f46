package com.xh.gqstu.start

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.common.mmkv.MmkvUtils
import com.xh.gqstu.AppTest
import com.xh.gqstu.R
import com.xh.gqstu.main.adapter.HomeSubjectAdapter
import com.xh.gqstu.main.ui.HomeFragment
import com.xh.gqstu.main.ui.MainActivity
import com.xh.gqstu.main.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** From the manifest's launcher through the start to the home screen. */
class LaunchTest : AppTest() {

    @Test
    fun launcherReachesHomeWithStudentAndSubjects() {
        val main = startApp()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val grid = home.requireView().findViewById<RecyclerView>(R.id.contentView)
        waitFor { (grid.adapter?.itemCount ?: 0) > 0 }

        assertEquals("李明", home.requireView().findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("李明", main.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("杭州市实验中学｜七年级(1)班", main.findViewById<TextView>(R.id.tvSchool).text.toString())
        val subjects = grid.adapter as HomeSubjectAdapter
        val shown = (0 until subjects.itemCount).map { subjects.getItem(it)!! }
        assertEquals(listOf("语文", "数学", "英语", "科学"), shown.map { it.subjectName })
        // each subject's count is the server's: its collected and photographed wrong questions
        val model = server.model()
        assertEquals(listOf(1, 2, 3, 4).map { subject ->
            (model.collects("10086") + model.offlineQuestions("10086")).count { it.get("subjectId").asInt == subject }
        }, shown.map { it.totalQuestionCount })

        // The start synced the student's collected questions and the dictionaries into his database.
        val session = DBUtil.getDaoSession()
        assertEquals(listOf("q1001", "q1002", "q1003", "q1004", "q1005"),
            session.collectQuestionDao.loadAll().map { it.questionId }.sorted())
        assertEquals(server.model().dictionaries().size.toLong(), session.dictionaryBeanDao.count())
        assertEquals("七年级(1)班", session.userInfoBeanDao.loadAll().single().className)
        // and the config into MMKV
        assertTrue(MmkvUtils.getRecommend())
    }

    @Test
    fun failedRequestsStillReachHome() {
        // A student the server does not know: the start's requests all answer an error.
        System.setProperty("xh.user.id", "20001")
        System.setProperty("xh.user.name", "王芳")
        try {
            openDb()
            val main = startApp()
            assertTrue(server.received().any { it.path == "/api/v1/collect/student/20001/all/questions" })
            val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            // No user info was synced: the name and school come from the device platform.
            assertEquals("王芳", home.requireView().findViewById<TextView>(R.id.txt_name).text.toString())
            assertEquals("杭州市实验中学", main.findViewById<TextView>(R.id.tvSchool).text.toString())
            assertEquals(0, DBUtil.getDaoSession().collectQuestionDao.count())
        } finally {
            System.clearProperty("xh.user.id")
            System.clearProperty("xh.user.name")
        }
    }

    @Test
    fun userInfoWithoutDataStillReachesHome() {
        server.router().get("/api/v1/config/student/{u}/info") { null }
        val main = startApp()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        assertEquals("李明", home.requireView().findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("杭州市实验中学", main.findViewById<TextView>(R.id.tvSchool).text.toString())
    }

    @Test
    fun noSignedInStudentSyncsNoQuestions() {
        System.setProperty("xh.user.empty", "true")
        try {
            val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            // The config requests go out without a student id and fail, which still leads on to Main,
            waitFor { welcome.isFinishing }
            assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
            assertTrue(server.received().any { it.path == "/api/v1/config/student//config/info" })
            // but the collected questions are never asked for without one.
            assertFalse(server.received().any { it.path.endsWith("/all/questions") })
        } finally {
            System.clearProperty("xh.user.empty")
        }
    }
}
