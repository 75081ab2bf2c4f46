package com.xh.gqstu.start

import android.Manifest
import android.content.pm.PackageManager
import com.tencent.mmkv.MMKV
import com.xh.common.mmkv.MmkvUtils
import com.xh.gqstu.AppTest
import com.xh.gqstu.main.ui.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Every screen's start checks the storage permission; MMKV opens only once it is granted. */
class PermissionGateTest : AppTest() {

    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun deniedRunsNothingGrantedOpensMmkv() {
        shadowOf(app).denyPermissions(*storage)
        val before = MmkvUtils.sMmkv
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).create().start().get()

        // Asked for, not granted: the post-permission work (MMKV init) has not run.
        val request = shadowOf(welcome).lastRequestedPermission
        assertTrue(request.requestedPermissions.toList().containsAll(storage.toList()))
        assertSame(before, MmkvUtils.sMmkv)

        // The student grants it in the system dialog.
        shadowOf(app).grantPermissions(*storage)
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertNotSame(before, MmkvUtils.sMmkv)

        // MMKV now keeps what the app stores, in its own store.
        MmkvUtils.updateKeyboardInputType(3)
        assertEquals(3, MmkvUtils.getKeyboardInputType())
        assertEquals(3, MMKV.mmkvWithID(MmkvUtils.MMKV_ID).getInt(MmkvUtils.KEY_INPUT_TYPE, -1))
    }

    @Test
    fun refusedStaysWithoutMmkvInit() {
        shadowOf(app).denyPermissions(*storage)
        val before = MmkvUtils.sMmkv
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).create().start().get()
        val request = shadowOf(welcome).lastRequestedPermission
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertSame(before, MmkvUtils.sMmkv)
    }
}
