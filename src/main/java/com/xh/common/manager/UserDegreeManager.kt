package com.xh.common.manager

import com.tencent.matrix.trace.core.AppMethodBeat
import com.xh.common.bean.Degree
import com.xh.common.bean.Power
import com.xh.common.bean.Purview
import com.xh.common.bean.UserDegreeConfig
import com.xh.common.databaseapi.helper.UserInfoHelper
import com.xh.common.mmkv.MmkvUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 诚拍等级与功能权限. Each degree of the config lists its powers (function code and daily usable
 * times); the student's own degree decides which powers apply. A function missing from the
 * student's degree is not allowed, and so is everything while no config has been saved.
 */
class UserDegreeManager private constructor() {

    private var config: UserDegreeConfig? = null
    private var purview: Purview? = null

    /**
     * Photos recorded today, in memory when MMKV is not ready.
     */
    private var photoDay: String = ""
    private var photoCount: Int = 0

    /**
     * 当前用户的诚拍等级: the stored user info first (the sincerity degree request refreshes it), then the config's purview.
     */
    val selfDegree: Int
        get() = UserInfoHelper.getUserInfo()?.sincerityDegree ?: currentPurview()?.degree ?: 0

    /**
     * 今日剩余线下拍照次数: null when the student's degree has no photo right, 0 when today's
     * times are used up.
     */
    val todayPhoto: Int?
        get() {
            val power = selfPower(FUNCTION_OFFLINE_PHOTO) ?: return null
            val usable = power.usableTimes ?: return null
            return (usable - usedPhotoToday()).coerceAtLeast(0)
        }

    /**
     * Counts one recorded photo against today's times.
     */
    @Synchronized
    fun addTodayPhoto() {
        setUsedPhotoToday(usedPhotoToday() + 1)
    }

    /**
     * Whether the student's degree grants the function; a power with 0 usable times grants
     * nothing.
     */
    fun hasFunction(code: String): Boolean {
        val power = selfPower(code) ?: return false
        return power.usableTimes != 0
    }

    /**
     * The name of a degree, or "" when the config does not know it.
     */
    fun getDegreeName(degree: Int): String {
        return currentConfig()?.degrees?.firstOrNull { it.degree == degree }?.name ?: ""
    }

    @Synchronized
    fun savePurview(purview: Purview?) {
        this.purview = purview
        if (MmkvUtils.sMmkv != null) {
            if (purview == null) {
                MmkvUtils.deleteKey(KEY_PURVIEW)
            } else {
                MmkvUtils.updateValueByKey(KEY_PURVIEW, MmkvUtils.toJson(purview))
            }
        }
        // The server's count of today's photos is never lowered by an older local count.
        val serverTimes = purview?.todayPhotoTimes ?: 0
        if (serverTimes > usedPhotoToday()) {
            setUsedPhotoToday(serverTimes)
        }
    }

    /**
     * Keeps the degree config. A config without degrees is refused (false) and the one saved
     * before stays.
     */
    @Synchronized
    fun saveConfig(config: UserDegreeConfig?): Boolean {
        if (config == null || config.degrees.isNullOrEmpty()) {
            return false
        }
        this.config = config
        if (MmkvUtils.sMmkv != null) {
            MmkvUtils.saveUserDegreeConfig(config)
        }
        return true
    }

    private fun currentConfig(): UserDegreeConfig? {
        if (config == null && MmkvUtils.sMmkv != null) {
            config = MmkvUtils.getUserDegreeConfig()
        }
        return config
    }

    private fun currentPurview(): Purview? {
        if (purview == null && MmkvUtils.sMmkv != null) {
            purview = MmkvUtils.fromJson(MmkvUtils.getValueByKey(KEY_PURVIEW), Purview::class.java)
        }
        return purview
    }

    private fun selfDegreeConfig(): Degree? {
        val degree = selfDegree
        return currentConfig()?.degrees?.firstOrNull { it.degree == degree }
    }

    private fun selfPower(code: String): Power? {
        return selfDegreeConfig()?.powers?.firstOrNull { it.functionCode == code }
    }

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())

    private fun photoKey(): String = KEY_TODAY_PHOTO + UserManager.getInstance().userId

    @Synchronized
    private fun usedPhotoToday(): Int {
        val today = today()
        if (MmkvUtils.sMmkv != null) {
            // Stored as "<day>:<count>"; a count of another day is 0 today.
            val stored = MmkvUtils.getValueByKey(photoKey()).split(":")
            if (stored.size == 2 && stored[0] == today) {
                return stored[1].toIntOrNull() ?: 0
            }
            return 0
        }
        return if (photoDay == today) photoCount else 0
    }

    @Synchronized
    private fun setUsedPhotoToday(count: Int) {
        val today = today()
        photoDay = today
        photoCount = count
        if (MmkvUtils.sMmkv != null) {
            MmkvUtils.updateValueByKey(photoKey(), "$today:$count")
        }
    }

    companion object {

        /**
         * 线下拍照录题
         */
        const val FUNCTION_OFFLINE_PHOTO = "offline_photo"

        private const val KEY_PURVIEW = "KEY_USER_PURVIEW"
        private const val KEY_TODAY_PHOTO = "KEY_TODAY_PHOTO_"

        /**
         * With the private constructor, this synchronized lazy yields one shared instance, built
         * on the first read from any thread.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppMethodBeat.i(48875)

            val userDegreeManager = UserDegreeManager()

            AppMethodBeat.o(48875)
            userDegreeManager
        }

        val instance: UserDegreeManager
            get() {
                AppMethodBeat.i(48871)

                val userDegreeManager = instanceLazy.value

                AppMethodBeat.o(48871)
                return userDegreeManager
            }

        @JvmStatic
        fun get(): UserDegreeManager = instance
    }


}
