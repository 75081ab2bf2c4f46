/*
 * Checks how the app's local database behaves around the start. A file written in the old schema
 * is upgraded in place and keeps its rows. When external storage is unmounted, the file lies in
 * the app's own database folder instead. Deleting the file while the app runs kills the process.
 * In the first test, version11 writes the old-schema file that openDb is given.
 */
package com.xh.gqstu.start

import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.os.Process
import com.xh.common.databaseapi.greendao.DBUtil
import com.xh.gqstu.AppTest
import com.xh.gqstu.greendao.DaoMaster
import org.greenrobot.greendao.database.StandardDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowProcess

/** The student's database is opened and upgraded on external storage and watched for tampering. */
class DatabaseTest : AppTest() {

    /** Writes a database of schema version 11: the V12-V14 columns are not there yet. */
    private fun version11(file: java.io.File) {
        // Any file left by an earlier run is removed, so openOrCreateDatabase starts from an empty
        // database.
        file.parentFile!!.mkdirs()
        file.delete()
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        // The current tables are built first and the newer columns are dropped afterwards, so the
        // result matches version 11 without a separate schema script.
        DaoMaster.createAllTables(StandardDatabase(db), false)
        db.execSQL("ALTER TABLE COLLECT_QUESTION DROP COLUMN LAST_REPEAT_LEARN_TIME")
        for (column in listOf("LAST_REPEAT_LEARN_TIME", "APPEAL_STATUS", "TAG_LIST")) {
            db.execSQL("ALTER TABLE OFF_LINE_QUESTION DROP COLUMN $column")
        }
        // Two collected rows with subjects 2 and 1; after the upgrade, sorted by id, they must
        // read back as q1001 with 2 and q1003 with 1.
        for ((id, subject) in listOf("q1001" to 2, "q1003" to 1)) {
            db.execSQL("INSERT INTO COLLECT_QUESTION (QUESTION_ID, COLLECT, SCENE, SUBJECT_ID, CREATE_TIME, UPDATE_TIME, " +
                "REAL_CREATE_TIME, UPLOAD_STATE, IS_MODIFY_ALL, MASTERY_ID, GRADE, TEXT_BOOK_VERSION) " +
                "VALUES (?, 1, 2, ?, 1700000000000, 1700000000000, 1700000000000, 0, 0, 1, 150, 2)", arrayOf<Any>(id, subject))
        }
        db.execSQL("INSERT INTO OFF_LINE_QUESTION (QUESTION_ID, MASTERY_ID, SUBJECT_ID, EXAMINE_STATUS, VIOLATION, GRADE, " +
            "TEXT_BOOK_VERSION, REAL_CREATE_TIME, OFFLINE_URL) VALUES (?, 1, 2, 1, 0, 150, 2, 1700000000000, ?)",
            arrayOf<Any>("off-1", "http://files/off-1.png"))
        db.version = 11
        db.close()
    }

    @Test
    fun olderDatabaseIsUpgradedKeepingItsRows() {
        openDb { version11(it) }

        val session = DBUtil.getDaoSession()
        // A user_version equal to SCHEMA_VERSION shows the upgrade ran all the way to the current
        // schema.
        assertEquals(DaoMaster.SCHEMA_VERSION, session.database.rawQuery("PRAGMA user_version", null).use { it.moveToFirst(); it.getInt(0) })
        val collected = session.collectQuestionDao.loadAll().sortedBy { it.questionId }
        assertEquals(listOf("q1001", "q1003"), collected.map { it.questionId })
        assertEquals(listOf(2, 1), collected.map { it.subjectId })
        // Rows from before the upgrade read 0 for the added repeat-learn time, and below, -1 for
        // appeal status and null for tags.
        assertEquals(listOf(0L, 0L), collected.map { it.lastRepeatLearnTime })
        val offline = session.offLineQuestionDao.loadAll().single()
        assertEquals("http://files/off-1.png", offline.offlineUrl)
        assertEquals(-1, offline.appealStatus)
        assertNull(offline.tagList)
        // the upgraded tables take the columns' new values
        offline.appealStatus = 1
        // Saving through the DAO and reloading shows the update statement now writes APPEAL_STATUS
        // on an upgraded table.
        session.offLineQuestionDao.update(offline)
        assertEquals(1, session.offLineQuestionDao.loadAll().single().appealStatus)
    }

    @Test
    fun withoutExternalStorageTheDatabaseIsKeptInTheAppsOwnFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        openDb()
        startApp()

        // The start synced the collected questions into the database, which lies in the app's own folder.
        val session = DBUtil.getDaoSession()
        assertEquals(5, session.collectQuestionDao.count())
        assertEquals(app.getDatabasePath(dbFile().name).path, session.database.rawQuery("PRAGMA database_list", null).use { it.moveToFirst(); it.getString(2) })
    }

    @Test
    fun deletingTheDatabaseFileEndsTheApp() {
        val main = startApp()
        assertTrue(dbFile().exists())
        dbFile().delete()
        // The kill is polled for rather than asserted at once, because it does not happen inside
        // the delete call.
        waitFor { ShadowProcess.wasKilled(Process.myPid()) }
        assertTrue(main.isFinishing)
    }
}
